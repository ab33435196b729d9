/*
 * Declares the table's queries, which Room implements: a bulk insert, a delete by date string, and
 * sums of data_usage for one network type, either over a time window, per package within it, or
 * per date across all time.
 */
package com.app.usage.datamanager.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Queries on the NetworkDataUsageRoom table. UsageDao_Impl implements them.
 */
@Dao
public interface UsageDao {

    @Insert
    void addEventList(List<NetworkDataUsageRoom> listData);

    @Query("DELETE FROM networkdatausageroom where date=:notifydate ")
    void delete_data(String notifydate);

    @Query("SELECT * FROM networkdatausageroom")
    List<NetworkDataUsageRoom> getAllEvents();

    /**
     * A window with no matching rows sums to SQL NULL, so the boxed Long comes back null.
     */
    @Query("SELECT sum(data_usage) as data_usage FROM networkdatausageroom where start_time>=:start_Time and end_time<=:end_Time and type=:type")
    Long getTotalusage(long start_Time, long end_Time, String type);

    /**
     * Rows with a null package_name fall into one group. The columns outside the sum come from a
     * row of each group that SQLite picks.
     */
    @Query("SELECT app_name,id,start_time,end_time,package_name,date,type,sum(data_usage) as data_usage FROM networkdatausageroom where start_time>=:start_Time and end_time<=:end_Time and type=:type group by package_name order by data_usage desc ")
    List<NetworkDataUsageRoom> getTotalUsageList(long start_Time, long end_Time, String type);

    @Query("SELECT id,package_name,app_name,type,data_usage,date,sum(data_usage) as data_usage,start_time,end_time from networkdatausageroom where type=:type group by date order by start_time ASC")
    List<NetworkDataUsageRoom> gettotalusageforchartday_screentime(String type);

    @Query("SELECT MAX(end_time) as lastbackuptimestamp FROM NetworkDataUsageRoom")
    long getlastdataupdated();
}
