/*
 * Builds the open helper that creates, checks and opens the single NetworkDataUsageRoom table, and
 * supplies the invalidation tracker and the DAO. When Room opens the file, RoomOpenHelper calls
 * createAllTables on a fresh file and onValidateSchema to compare the live table with the expected
 * columns. It then calls onOpen, which stores the database handle and starts invalidation tracking
 * before the registered callbacks run. The DAO is built lazily once and shared by every caller,
 * and clearAllTables empties the table inside a transaction, then checkpoints and vacuums the
 * file.
 */
package com.app.usage.datamanager.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, written in the form its compiler generates. Room finds
 * it by name (AppDatabase + "_Impl").
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // MD5 of the table's CREATE statement. Room stores it in room_master_table and refuses to open
    // a version-1 file whose stored hash differs.
    private static final String IDENTITY_HASH = "a562fb641a0a6a7054ef867eb664b7a9";

    // Volatile so that the unlocked first read in usageDao sees a fully built DAO when another
    // thread created it.
    private volatile UsageDao _usageDao;

    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // The 1 given to the delegate is the schema version and must match the @Database version.
        // The identity hash is passed as both the current and the legacy hash.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Column types and NOT NULL follow the entity: primitives are NOT NULL, strings may
                // be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkDataUsageRoom` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `app_name` TEXT, `data_usage` INTEGER NOT NULL, `type` TEXT, `date` TEXT)");
                // The master table and the stored hash are written in the same creation pass, so a
                // later open has a hash to compare against.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            // Room calls this when it falls back to a destructive migration. The table is dropped
            // first, then each registered callback is told.
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `NetworkDataUsageRoom`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                // mCallbacks is null when no callback was added to the builder, so the loop is
                // guarded.
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            public void onCreate(final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            public void onOpen(final SupportSQLiteDatabase db) {
                // The handle is stored before the tracker starts and before the callbacks run, so
                // everything that follows works on the opened database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Each Column gives its name, type affinity, NOT NULL flag, position in the primary
            // key (1 for id, 0 for the rest), default value and origin. TableInfo.read takes the
            // live layout from SQLite. If it differs in any way, for example data_usage stored as
            // nullable, validation fails and the message carries both layouts.
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(8);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("data_usage", new TableInfo.Column("data_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
                final TableInfo _info = new TableInfo("NetworkDataUsageRoom", _columns, _foreignKeys, _indices);
                final TableInfo _existing = TableInfo.read(db, "NetworkDataUsageRoom");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "NetworkDataUsageRoom(com.app.usage.datamanager.room.NetworkDataUsageRoom).\n Expected:\n" + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // config.name is the file name given to Room.databaseBuilder, which is "DataUsage" as set
        // in DatabaseClient.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only
        // NetworkDataUsageRoom is observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NetworkDataUsageRoom");
    }

    public void clearAllTables() {
        // This throws on the main thread unless main-thread queries were allowed, which
        // DatabaseClient does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `NetworkDataUsageRoom`");
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction in finally means a failed DELETE is rolled back instead of
            // leaving the transaction open.
            super.endTransaction();
            // The full checkpoint writes the WAL back into the main file before the VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // The converter classes each DAO needs, keyed by DAO class. Room checks them against the
    // converters given to the builder.
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UsageDao.class, UsageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Version 1 has no auto-migrations, so this set and the list below are empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    public UsageDao usageDao() {
        if (_usageDao != null) {
            return _usageDao;
        }
        // Double-checked locking: the null test is repeated under the lock, so two threads that
        // both saw null still build only one UsageDao_Impl.
        synchronized (this) {
            if (_usageDao == null) {
                _usageDao = new UsageDao_Impl(this);
            }
            return _usageDao;
        }
    }
}
