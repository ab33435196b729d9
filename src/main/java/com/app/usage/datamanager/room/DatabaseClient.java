package com.app.usage.datamanager.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabase of the process.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        // The screens query on the main thread, so Room is told to allow it.
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "DataUsage")
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
