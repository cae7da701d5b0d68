/*
 * Keeps tip settings in tb_group_message_tip, one row per user_id and group_id pair as matched by
 * getUserGroupWhereClause, with a bbs id, last update time and suppress_tip value. The constructor
 * passes the writable database, a GroupMessageTipTable and the table name to
 * DbTableManager.ensureTable, using the dbHelper inherited from BaseDao. MAPPER turns rows into
 * GroupMessageTip objects for the list and single lookups, and toContentValues does the reverse
 * for insert and full update. getInstance shares one instance built on the application context.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.DbTableManager;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class GroupMessageTipDao extends BaseDao {

    /**
     * Set once by getInstance while holding the class lock.
     */
    private static GroupMessageTipDao instance;

    /**
     * Reads the five columns by name through the inherited getString, getLong and getInt helpers,
     * so the column order in the projection does not matter.
     */
    public static final RowMapper<GroupMessageTip> MAPPER = new AbstractRowMapper<GroupMessageTip>() {
        @Override
        public GroupMessageTip mapRow(Cursor cursor) throws SQLiteException {
            return readTip(cursor);
        }

        public GroupMessageTip readTip(Cursor cursor) throws SQLiteException {
            GroupMessageTip tip = new GroupMessageTip();
            tip.setUserId(getString(cursor, "user_id"));
            tip.setGroupId(getString(cursor, "group_id"));
            tip.setGroupBBSId(getString(cursor, "group_bbs_id"));
            tip.setLastUpdateTime(getLong(cursor, "last_update_time"));
            tip.setSuppressTip(getInt(cursor, "suppress_tip"));
            return tip;
        }
    };

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance. Only the first caller's context is used; later calls get the existing
     * instance whatever context they pass.
     */
    public static GroupMessageTipDao getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupMessageTipDao.class) {
                if (instance == null) {
                    instance = new GroupMessageTipDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Runs the table check on every construction, including direct calls that bypass getInstance.
     */
    public GroupMessageTipDao(Context context) {
        super(context);
        DbTableManager.ensureTable(dbHelper.getWritableDb(), new GroupMessageTipTable(), "tb_group_message_tip");
    }

    /**
     * Includes all five columns, so updateTip also rewrites the key columns with the tip's own
     * values.
     */
    private ContentValues toContentValues(GroupMessageTip tip) {
        ContentValues values = new ContentValues();
        values.put("user_id", tip.getUserId());
        values.put("group_id", tip.getGroupId());
        values.put("group_bbs_id", tip.getGroupBBSId());
        values.put("last_update_time", tip.getLastUpdateTime());
        values.put("suppress_tip", tip.getSuppressTip());
        return values;
    }

    /**
     * Carries only last_update_time, so the update leaves every other column as it is.
     */
    private ContentValues buildTimeValues(long lastUpdateTime) {
        ContentValues values = new ContentValues();
        values.put("last_update_time", lastUpdateTime);
        return values;
    }

    private ContentValues buildSuppressValues(int suppressTip) {
        ContentValues values = new ContentValues();
        values.put("suppress_tip", suppressTip);
        return values;
    }

    /**
     * A null projection selects every column. The cursor goes with MAPPER to the inherited query,
     * and exceptions are not caught here.
     */
    public List<GroupMessageTip> findAllByUser(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getUserWhereClause();
        String[] selectionArgs = new String[]{userId};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_group_message_tip", null, selection, selectionArgs, null, null, null);
        return query(cursor, MAPPER);
    }

    /**
     * Returns the first matching row, or null when no row matches or the query fails. The finally
     * closes the cursor on every path.
     */
    public GroupMessageTip findOne(String userId, String groupId) {
        GroupMessageTip tip = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            String selection = getUserGroupWhereClause();
            String[] selectionArgs = new String[]{userId, groupId};
            cursor = NBSSQLiteInstrumentation.query(db, "tb_group_message_tip", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                tip = MAPPER.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tip;
    }

    public boolean exists(String userId, String groupId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getUserGroupWhereClause();
        String[] selectionArgs = new String[]{userId, groupId};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_group_message_tip", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                // The finally below still runs after this return, so the cursor is closed.
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // an unreadable cursor counts as no match
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Returns the number of rows deleted, and exceptions reach the caller.
     */
    public int delete(String userId, String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = getUserGroupWhereClause();
        String[] whereArgs = new String[]{userId, groupId};
        return NBSSQLiteInstrumentation.delete(db, "tb_group_message_tip", whereClause, whereArgs);
    }

    /**
     * No existence check is made here. Returns the new row id, or -1 when SQLiteDatabase.insert
     * fails.
     */
    public long insertTip(GroupMessageTip tip) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toContentValues(tip);
        return NBSSQLiteInstrumentation.insert(db, "tb_group_message_tip", null, values);
    }

    /**
     * Matches on the tip's own user and group ids and rewrites all five columns. Returns the
     * number of rows changed, which is 0 when the pair has no row.
     */
    public int updateTip(GroupMessageTip tip) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toContentValues(tip);
        String whereClause = getUserGroupWhereClause();
        String[] whereArgs = new String[]{tip.getUserId(), tip.getGroupId()};
        return NBSSQLiteInstrumentation.update(db, "tb_group_message_tip", values, whereClause, whereArgs);
    }

    public int updateLastUpdateTime(String userId, String groupId, long lastUpdateTime) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = buildTimeValues(lastUpdateTime);
        String whereClause = getUserGroupWhereClause();
        String[] whereArgs = new String[]{userId, groupId};
        return NBSSQLiteInstrumentation.update(db, "tb_group_message_tip", values, whereClause, whereArgs);
    }

    /**
     * Unlike the other writers, this catches exceptions and returns 0, the same result as when no
     * row matches.
     */
    public int updateSuppressTip(String userId, String groupId, int suppressTip) {
        int nRows = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues values = buildSuppressValues(suppressTip);
            String whereClause = getUserGroupWhereClause();
            String[] whereArgs = new String[]{userId, groupId};
            nRows = NBSSQLiteInstrumentation.update(db, "tb_group_message_tip", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRows;
    }

    public String getUserWhereClause() {
        return "user_id = ? ";
    }

    /**
     * Placeholder order is user_id then group_id, and every caller builds its args in that order.
     */
    public String getUserGroupWhereClause() {
        return "user_id = ? AND group_id = ? ";
    }
}
