/*
 * Hand-written Room implementation of RemindConfigDao over a RoomDatabase. Insert and update go
 * through Room entity adapters, which bind all nine columns of RemindConfig. Delete reuses one
 * shared prepared statement. The two queries each acquire a pooled RoomSQLiteQuery, bind the same
 * id to every id placeholder, and map at most the first cursor row. Every write runs inside its
 * own transaction, which commits only if the statement completes.
 */
package com.elnoren.mobile.wifi.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;

public class RemindConfigDaoImpl implements RemindConfigDao{
    /**
     * Database that all statements, transactions and queries run against.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR ABORT statement for RemindConfig rows.
     */
    private final EntityInsertionAdapter<RemindConfig> __insertionAdapterOfRemindConfig;

    /**
     * Builds and binds the UPDATE statement that is keyed on id.
     */
    private final EntityDeletionOrUpdateAdapter<RemindConfig> __updateAdapterOfRemindConfig;

    /**
     * Shared prepared DELETE, acquired and released around each deleteConfigByBindId call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteConfigByBindId;

    public RemindConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRemindConfig = new EntityInsertionAdapter<RemindConfig>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as a duplicate id, fail the statement
                // with an exception instead of replacing the row.
                return "INSERT OR ABORT INTO `punch_remind_config`(`id`,`bindRemindId`,`clockId1`,`clockId2`,`clockId3`,`clockId4`,`clockId5`,`clockId6`,`clockId7`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
                // Bind positions 1 to 9 must follow the column order in the INSERT column list
                // above.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getBindRemindId());
                stmt.bindLong(3, value.getClockId1());
                stmt.bindLong(4, value.getClockId2());
                stmt.bindLong(5, value.getClockId3());
                stmt.bindLong(6, value.getClockId4());
                stmt.bindLong(7, value.getClockId5());
                stmt.bindLong(8, value.getClockId6());
                stmt.bindLong(9, value.getClockId7());
            }
        };
        this.__updateAdapterOfRemindConfig = new EntityDeletionOrUpdateAdapter<RemindConfig>(__db) {
            @Override
            public String createQuery() {
                // Rewrites all nine columns of the row whose id equals the entity's id. An entity
                // whose id matches no row changes nothing.
                return "UPDATE OR ABORT `punch_remind_config` SET `id` = ?,`bindRemindId` = ?,`clockId1` = ?,`clockId2` = ?,`clockId3` = ?,`clockId4` = ?,`clockId5` = ?,`clockId6` = ?,`clockId7` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getBindRemindId());
                stmt.bindLong(3, value.getClockId1());
                stmt.bindLong(4, value.getClockId2());
                stmt.bindLong(5, value.getClockId3());
                stmt.bindLong(6, value.getClockId4());
                stmt.bindLong(7, value.getClockId5());
                stmt.bindLong(8, value.getClockId6());
                stmt.bindLong(9, value.getClockId7());
                // The tenth placeholder is the WHERE id, bound again from the same entity.
                stmt.bindLong(10, value.getId());
            }
        };
        this.__preparedStmtOfDeleteConfigByBindId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The single ? is bound to the bindRemindId value in deleteConfigByBindId.
                return "delete from punch_remind_config where bindRemindId = ?";
            }
        };
    }

    @Override
    public long insertConfig(final RemindConfig config) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfRemindConfig.insertAndReturnId(config);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateConfig(final RemindConfig config) {
        // handle returns the number of rows updated: 1 when a row with that id exists, 0 when none
        // does.
        int _total = 0;
        __db.beginTransaction();
        try {
            int _tmp;
            _tmp = __updateAdapterOfRemindConfig.handle(config);
            _total +=_tmp;
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteConfigByBindId(final long id) {
        // The statement is acquired before the transaction begins and released in finally, so the
        // next call can reuse it even after a failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConfigByBindId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            // Returns the number of deleted rows. For example, two configs bound to reminder 7
            // give 2 for id 7, and an unused id gives 0.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction so the statement is handed back only when the
            // transaction has finished.
            __preparedStmtOfDeleteConfigByBindId.release(_stmt);
        }
    }

    @Override
    public RemindConfig queryConfig(final long id) {
        // The same id fills all eight placeholders. For example, id 42 finds a row whose
        // bindRemindId is 42 or whose clockId3 is 42.
        final String _sql = "select * from punch_remind_config where bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?";
        // The argument count 8 must equal the number of ? in the SQL, or the binds will not line
        // up.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        _statement.bindLong(_argIndex, id);
        _argIndex = 3;
        _statement.bindLong(_argIndex, id);
        _argIndex = 4;
        _statement.bindLong(_argIndex, id);
        _argIndex = 5;
        _statement.bindLong(_argIndex, id);
        _argIndex = 6;
        _statement.bindLong(_argIndex, id);
        _argIndex = 7;
        _statement.bindLong(_argIndex, id);
        _argIndex = 8;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Looked up by name, so the SELECT * column order does not matter. A missing column
            // throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBindRemindId = _cursor.getColumnIndexOrThrow("bindRemindId");
            final int _cursorIndexOfClockId1 = _cursor.getColumnIndexOrThrow("clockId1");
            final int _cursorIndexOfClockId2 = _cursor.getColumnIndexOrThrow("clockId2");
            final int _cursorIndexOfClockId3 = _cursor.getColumnIndexOrThrow("clockId3");
            final int _cursorIndexOfClockId4 = _cursor.getColumnIndexOrThrow("clockId4");
            final int _cursorIndexOfClockId5 = _cursor.getColumnIndexOrThrow("clockId5");
            final int _cursorIndexOfClockId6 = _cursor.getColumnIndexOrThrow("clockId6");
            final int _cursorIndexOfClockId7 = _cursor.getColumnIndexOrThrow("clockId7");
            final RemindConfig _result;
            // Only the first row is mapped. Any further matches are ignored, and an empty result
            // returns null.
            if(_cursor.moveToFirst()) {
                _result = new RemindConfig();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setBindRemindId(_cursor.getLong(_cursorIndexOfBindRemindId));
                _result.setClockId1(_cursor.getLong(_cursorIndexOfClockId1));
                _result.setClockId2(_cursor.getLong(_cursorIndexOfClockId2));
                _result.setClockId3(_cursor.getLong(_cursorIndexOfClockId3));
                _result.setClockId4(_cursor.getLong(_cursorIndexOfClockId4));
                _result.setClockId5(_cursor.getLong(_cursorIndexOfClockId5));
                _result.setClockId6(_cursor.getLong(_cursorIndexOfClockId6));
                _result.setClockId7(_cursor.getLong(_cursorIndexOfClockId7));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even if mapping throws, closing the cursor and returning the query object to
            // Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public RemindInfo queryRemindInfo(final long id, final String puid) {
        // Nine arguments: puid first, then the id eight times, in the order the placeholders
        // appear.
        final String _sql = "SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config LEFT JOIN punch_remind ON punch_remind.remindId = punch_remind_config.bindRemindId where puid = ? and (bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?)";
        // The count 9 must match the placeholders in the SQL above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
        int _argIndex = 1;
        // A null puid is bound as SQL NULL. Because puid = NULL is never true in SQLite, the query
        // then finds no row and the method returns null.
        if (puid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, puid);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, id);
        _argIndex = 3;
        _statement.bindLong(_argIndex, id);
        _argIndex = 4;
        _statement.bindLong(_argIndex, id);
        _argIndex = 5;
        _statement.bindLong(_argIndex, id);
        _argIndex = 6;
        _statement.bindLong(_argIndex, id);
        _argIndex = 7;
        _statement.bindLong(_argIndex, id);
        _argIndex = 8;
        _statement.bindLong(_argIndex, id);
        _argIndex = 9;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The column names must match the aliases in the SELECT list above, or
            // getColumnIndexOrThrow throws.
            final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
            final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
            final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
            final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
            final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
            final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
            final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
            final RemindInfo _result;
            // Maps only the first joined row into a new RemindInfo, or returns null when nothing
            // matches.
            if(_cursor.moveToFirst()) {
                _result = new RemindInfo();
                _result.setRemindId(_cursor.getLong(_cursorIndexOfRemindId));
                _result.setPuid(_cursor.getString(_cursorIndexOfPuid));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setContent(_cursor.getString(_cursorIndexOfContent));
                // read, priority, open, operation, looperType and remindType are stored as
                // integers. repeat is stored as text.
                _result.setRead(_cursor.getInt(_cursorIndexOfRead));
                _result.setRepeat(_cursor.getString(_cursorIndexOfRepeat));
                _result.setPriority(_cursor.getInt(_cursorIndexOfPriority));
                _result.setOpen(_cursor.getInt(_cursorIndexOfOpen));
                _result.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.setLooperType(_cursor.getInt(_cursorIndexOfLooperType));
                _result.setHappenTime(_cursor.getLong(_cursorIndexOfHappenTime));
                _result.setRemindTime(_cursor.getLong(_cursorIndexOfRemindTime));
                _result.setRemindType(_cursor.getInt(_cursorIndexOfRemindType));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup happens in finally so the cursor and the pooled query are freed on every
            // path.
            _cursor.close();
            _statement.release();
        }
    }
}
