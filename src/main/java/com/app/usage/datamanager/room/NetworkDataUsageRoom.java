package com.app.usage.datamanager.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One app's usage on one network type over one time window (usually a day).
 */
@Entity
public class NetworkDataUsageRoom {

    // Left at 0 for a new row, so the insert lets SQLite assign the id.
    @PrimaryKey(autoGenerate = true)
    private int id;

    // Null for the tethering row.
    @ColumnInfo(name = "package_name")
    public String mPackageName;

    @ColumnInfo(name = "start_time")
    public long mStartTime;

    @ColumnInfo(name = "end_time")
    public long mEndTime;

    // Null for the tethering row; the screens show it as hotspot usage.
    @ColumnInfo(name = "app_name")
    public String mAppName;

    // Received plus sent bytes.
    @ColumnInfo(name = "data_usage")
    public long mDataUsage;

    // "mobile_data" or "wifi".
    @ColumnInfo(name = "type")
    public String mNetworkType;

    // The window's start as dd/MM/yyyy, the key SplashScreen deletes by.
    @ColumnInfo(name = "date")
    public String mDate;

    public NetworkDataUsageRoom() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
