package com.app.usage.datamanager.util;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import com.app.usage.datamanager.room.NetworkDataUsageRoom;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads per-app mobile and Wi-Fi traffic from NetworkStatsManager and collects it as rows for
 * the usage database.
 */
public class DataManager {

    private final Context context;
    private final PackageManager packageManager;
    private final List<NetworkDataUsageRoom> dataUsageList = new ArrayList<>();

    public DataManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * Adds one row per app (uid) and network type for the window start..end. The row's date is
     * the window's start as dd/MM/yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public void getNetwork(long start, long end) throws RemoteException, IOException {
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(start));
        // A null subscriber id takes every mobile network, and Wi-Fi needs none.
        addUsage(ConnectivityManager.TYPE_MOBILE, null, "mobile_data", start, end, date);
        addUsage(ConnectivityManager.TYPE_WIFI, "", "wifi", start, end, date);
    }

    /**
     * Everything collected by getNetwork so far.
     */
    public List<NetworkDataUsageRoom> DataUsageList() {
        return dataUsageList;
    }

    private void addUsage(int networkType, String subscriberId, String type, long start, long end, String date) throws RemoteException {
        // The summary has a bucket per uid, state, tag and so on, so the bytes are summed per uid.
        Map<Integer, Long> usageByUid = new LinkedHashMap<>();
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        NetworkStats stats = networkStatsManager.querySummary(networkType, subscriberId, start, end);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            Long sum = usageByUid.get(bucket.getUid());
            usageByUid.put(bucket.getUid(), (sum == null ? 0 : sum) + bucket.getRxBytes() + bucket.getTxBytes());
        }
        stats.close();

        for (Map.Entry<Integer, Long> entry : usageByUid.entrySet()) {
            int uid = entry.getKey();
            NetworkDataUsageRoom row = new NetworkDataUsageRoom();
            String[] packages = packageManager.getPackagesForUid(uid);
            if (packages != null && packages.length > 0) {
                row.mPackageName = packages[0];
                row.mAppName = getLabel(packages[0]);
            } else if (uid != NetworkStats.Bucket.UID_TETHERING) {
                // No installed app owns the uid (a removed app or a bare system uid). It still gets
                // a key of its own, since the screens group rows by package name, and only the
                // tethering row has no name.
                row.mPackageName = "uid:" + uid;
                row.mAppName = uid == NetworkStats.Bucket.UID_REMOVED ? "Removed apps" : "uid " + uid;
            }
            row.mStartTime = start;
            row.mEndTime = end;
            row.mDataUsage = entry.getValue();
            row.mNetworkType = type;
            row.mDate = date;
            dataUsageList.add(row);
        }
    }

    private String getLabel(String packageName) {
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
