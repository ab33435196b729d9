/*
 * Stores per-app network data usage rows in a SQLite table through Room and reads them back either
 * as raw rows or as sums. The constructor prepares one insertion adapter and one shared delete
 * statement over the given RoomDatabase, and the write methods run them inside a transaction. Each
 * query method acquires a RoomSQLiteQuery, binds its arguments, runs it with DBUtil.query and
 * copies cursor columns onto NetworkDataUsageRoom fields by name. It then closes the cursor and
 * releases the query in a finally block. Every public method first asserts that it is not running
 * inside a suspending transaction.
 */
package com.app.usage.datamanager.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements UsageDao against the single RoomDatabase passed to the constructor; the query methods
 * differ only in their SQL and in which columns they copy back.
 */
public final class UsageDao_Impl implements UsageDao {
    /**
     * Database that all statements run on and on which the write methods begin and end their
     * transactions.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused for every insert call; it binds entity fields by position to the eight
     * placeholders.
     */
    private final EntityInsertionAdapter<NetworkDataUsageRoom> __insertionAdapterOfNetworkDataUsageRoom;
    /**
     * Single reusable delete statement; each acquire must be paired with a release so that later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteData;

    public UsageDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNetworkDataUsageRoom = new EntityInsertionAdapter<NetworkDataUsageRoom>(__db) {
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL rather than 0; OR ABORT makes a
                // constraint conflict, such as a duplicate id, throw and undo that statement.
                return "INSERT OR ABORT INTO `NetworkDataUsageRoom` (`id`,`package_name`,`start_time`,`end_time`,`app_name`,`data_usage`,`type`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            // Placeholder indexes start at 1 and follow the column order in createQuery, so adding
            // or reordering a column means renumbering every bind below.
            public void bind(final SupportSQLiteStatement stmt, final NetworkDataUsageRoom value) {
                stmt.bindLong(1, value.getId());
                // Nullable string fields are bound explicitly as SQL NULL instead of being passed
                // to bindString.
                if (value.mPackageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mPackageName);
                }
                // Times and usage are primitive longs, so these fields need no null check.
                stmt.bindLong(3, value.mStartTime);
                stmt.bindLong(4, value.mEndTime);
                if (value.mAppName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.mAppName);
                }
                stmt.bindLong(6, value.mDataUsage);
                if (value.mNetworkType == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.mNetworkType);
                }
                if (value.mDate == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.mDate);
                }
            }
        };
        this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Deletes only rows whose date text equals the argument exactly; if the argument
                // is null, date=NULL is never true and no row is removed. SQLite table names
                // ignore case, so this statement hits the same table the insert writes to.
                return "DELETE FROM networkdatausageroom where date=? ";
            }
        };
    }

    /**
     * All rows go in as one unit: if any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back the rows inserted before it. An empty list commits a transaction
     * that wrote nothing.
     */
    public void addEventList(final List<NetworkDataUsageRoom> listData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfNetworkDataUsageRoom.insert(listData);
            // The transaction commits only if this is reached; otherwise endTransaction rolls it
            // back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The count of deleted rows from executeUpdateDelete is discarded, so callers cannot tell
     * whether anything matched.
     */
    public void delete_data(final String notifydate) {
        this.__db.assertNotSuspendingTransaction();
        // The argument is bound before the transaction opens; the same statement object is handed
        // back in the finally block.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteData.acquire();
        if (notifydate == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, notifydate);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released after the transaction ends, even when the delete throws,
            // so the shared statement is never left checked out.
            this.__preparedStmtOfDeleteData.release(_stmt);
        }
    }

    /**
     * Returns every row with no ORDER BY, so the order is whatever SQLite yields; an empty table
     * gives an empty list.
     */
    public List<NetworkDataUsageRoom> getAllEvents() {
        String _sql = "SELECT * FROM networkdatausageroom";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop, and a missing column throws
            // before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
            int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // The list is sized to the row count up front so it does not need to grow.
            final List<NetworkDataUsageRoom> _result = new ArrayList<NetworkDataUsageRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetworkDataUsageRoom _item = new NetworkDataUsageRoom();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _item.mPackageName = null;
                } else {
                    _item.mPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.mStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.mEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                if (_cursor.isNull(_cursorIndexOfAppName)) {
                    _item.mAppName = null;
                } else {
                    _item.mAppName = _cursor.getString(_cursorIndexOfAppName);
                }
                _item.mDataUsage = _cursor.getLong(_cursorIndexOfDataUsage);
                if (_cursor.isNull(_cursorIndexOfNetworkType)) {
                    _item.mNetworkType = null;
                } else {
                    _item.mNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.mDate = null;
                } else {
                    _item.mDate = _cursor.getString(_cursorIndexOfDate);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sums data_usage over rows of the given type that lie wholly inside the window. For example,
     * with rows (start 100, end 200, usage 5) and (150, 300, 7) and a window of 100 to 250, only
     * the first row qualifies and the result is 5. A row that only overlaps the window edge is
     * left out.
     */
    public Long getTotalusage(final long start_Time, final long end_Time, final String type) {
        final String _sql = "SELECT sum(data_usage) as data_usage FROM networkdatausageroom where start_time>=? and end_time<=? and type=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, start_Time);
        _argIndex = 2;
        _statement.bindLong(_argIndex, end_Time);
        _argIndex = 3;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            Long _result;
            // SQL sum over zero rows yields NULL, and this check turns that into a null Long
            // rather than 0.
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                _result = _cursor.getLong(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one item per package_name with its usage summed, largest first. For example, package
     * a with rows 5 and 3 and package b with 6 gives a=8 and then b=6. Columns outside the sum,
     * such as id, times and date, come from one row of each group that SQLite picks, not from the
     * whole group.
     */
    public List<NetworkDataUsageRoom> getTotalUsageList(final long start_Time, final long end_Time, final String type) {
        // In SQLite, ORDER BY data_usage resolves to the sum alias in the result list, so sorting
        // is by total and not by a single row's value.
        final String _sql = "SELECT app_name,id,start_time,end_time,package_name,date,type,sum(data_usage) as data_usage FROM networkdatausageroom where start_time>=? and end_time<=? and type=? group by package_name order by data_usage desc ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, start_Time);
        _argIndex = 2;
        _statement.bindLong(_argIndex, end_Time);
        _argIndex = 3;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // Here data_usage resolves to the summed column, the only result column with that name
            // in this query.
            final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
            final List<NetworkDataUsageRoom> _result = new ArrayList<NetworkDataUsageRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetworkDataUsageRoom _item = new NetworkDataUsageRoom();
                if (_cursor.isNull(_cursorIndexOfAppName)) {
                    _item.mAppName = null;
                } else {
                    _item.mAppName = _cursor.getString(_cursorIndexOfAppName);
                }
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.mStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.mEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _item.mPackageName = null;
                } else {
                    _item.mPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.mDate = null;
                } else {
                    _item.mDate = _cursor.getString(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkType)) {
                    _item.mNetworkType = null;
                } else {
                    _item.mNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                }
                _item.mDataUsage = _cursor.getLong(_cursorIndexOfDataUsage);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Groups the rows of one type by date and returns one item per date with summed usage, ordered
     * by start_time ascending. Rows with a null date fall into one group together. As in the
     * per-package query, the non-summed columns come from one row SQLite picks per group.
     */
    public List<NetworkDataUsageRoom> gettotalusageforchartday_screentime(final String type) {
        // data_usage appears twice in the result, once raw and once as the sum alias, which is why
        // two index lookups below use the same name.
        final String _sql = "SELECT id,package_name,app_name,type,data_usage,date,sum(data_usage) as data_usage,start_time,end_time from networkdatausageroom where type=? group by date order by start_time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfDataUsage_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final List<NetworkDataUsageRoom> _result = new ArrayList<NetworkDataUsageRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetworkDataUsageRoom _item = new NetworkDataUsageRoom();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _item.mPackageName = null;
                } else {
                    _item.mPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                if (_cursor.isNull(_cursorIndexOfAppName)) {
                    _item.mAppName = null;
                } else {
                    _item.mAppName = _cursor.getString(_cursorIndexOfAppName);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkType)) {
                    _item.mNetworkType = null;
                } else {
                    _item.mNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                }
                _item.mDataUsage = _cursor.getLong(_cursorIndexOfDataUsage);
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.mDate = null;
                } else {
                    _item.mDate = _cursor.getString(_cursorIndexOfDate);
                }
                // mDataUsage is assigned a second time here, and this read replaces the value
                // stored from the earlier index.
                _item.mDataUsage = _cursor.getLong(_cursorIndexOfDataUsage_1);
                _item.mStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.mEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the largest end_time in the table. MAX always produces exactly one row, so the 0
     * fallback applies only if the cursor comes back with no row at all.
     */
    public long getlastdataupdated() {
        String _sql = "SELECT MAX(end_time) as lastbackuptimestamp FROM NetworkDataUsageRoom";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * An empty list means no type converters are needed: every entity field maps directly to an
     * SQLite integer or text column.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
