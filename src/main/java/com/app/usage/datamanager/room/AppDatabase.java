package com.app.usage.datamanager.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The usage database. Room builds AppDatabase_Impl in its place.
 */
@Database(entities = {NetworkDataUsageRoom.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UsageDao usageDao();
}
