/*
 * Stores and reads notification-history records in tb_notify_history through a HistoryDbHelper
 * owned by each DAO instance. Every lookup, update and delete matches a user id and a notify type,
 * and a row whose notify_type is NULL matches any type. save ties the methods together: exists
 * calls find with the record's own keys, and the outcome picks update or insert. Each method
 * catches every exception, prints it and returns a fallback: -1 from writes, null from find, and
 * an empty or partly filled list from the list queries.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NotifyHistoryDao {

    /**
     * Created per DAO; SQLiteOpenHelper opens the file and runs onCreate or onUpgrade lazily, on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    private HistoryDbHelper dbHelper;

    public NotifyHistoryDao(Context context) {
        dbHelper = new HistoryDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 when the insert fails or anything throws. USER_ID is passed as
     * the null-column hack that lets SQLite insert a row from empty values, though here all seven
     * columns are always put.
     */
    public long insert(NotifyHistory history) {
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NotifyHistoryContract.Columns.USER_ID, history.getUserId());
            values.put(NotifyHistoryContract.Columns.ID, history.getId());
            values.put(NotifyHistoryContract.Columns.TARGET_TYPE, history.getTargetType());
            values.put(NotifyHistoryContract.Columns.JSON, history.getJson());
            values.put(NotifyHistoryContract.Columns.UPDATE_TIME, history.getUpdateTime());
            values.put(NotifyHistoryContract.Columns.USE_TYPE, history.getUseType());
            values.put(NotifyHistoryContract.Columns.NOTIFY_TYPE, history.getNotifyType());

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                result = db.insert(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.USER_ID, values);
            } else {
                result = NBSSQLiteInstrumentation.insert(db, NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.USER_ID, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or -1 on an exception. The match uses the record's own
     * user id, id, target type and notify type, and it also takes rows whose notify_type is NULL,
     * which this update fills in. For example, a record with notify type 2 updates a row stored
     * with NULL and leaves it holding 2.
     */
    public long update(NotifyHistory history) {
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NotifyHistoryContract.Columns.USER_ID, history.getUserId());
            values.put(NotifyHistoryContract.Columns.ID, history.getId());
            values.put(NotifyHistoryContract.Columns.TARGET_TYPE, history.getTargetType());
            values.put(NotifyHistoryContract.Columns.JSON, history.getJson());
            values.put(NotifyHistoryContract.Columns.UPDATE_TIME, history.getUpdateTime());
            values.put(NotifyHistoryContract.Columns.USE_TYPE, history.getUseType());
            values.put(NotifyHistoryContract.Columns.NOTIFY_TYPE, history.getNotifyType());

            // The parentheses keep the OR inside the last condition; without them any row with a
            // NULL notify_type would match whatever its user, id or target type.
            String where = NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                    + NotifyHistoryContract.Columns.ID + " = ? AND "
                    + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND "
                    + "(" + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR "
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)";
            // Four values for the four placeholders, in order; the ints become strings because
            // selection args are strings.
            String[] whereArgs = {
                    history.getUserId(),
                    history.getId(),
                    history.getTargetType() + "", "" + history.getNotifyType()
            };
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                result = db.update(NotifyHistoryContract.Columns.TABLE_NAME, values, where, whereArgs);
            } else {
                result = NBSSQLiteInstrumentation.update(db, NotifyHistoryContract.Columns.TABLE_NAME, values, where, whereArgs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every row for the user whose notify_type equals type or is NULL, in no set order; no
     * rows or an error give an empty list.
     */
    public List<NotifyHistory> queryHistoryList(String userId, int type) {
        List<NotifyHistory> list = new ArrayList<NotifyHistory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String where = NotifyHistoryContract.Columns.USER_ID + " = ? AND ("
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR "
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)";
            String[] whereArgs = {userId, type + ""};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME,
                        NotifyHistoryContract.Columns.PROJECTION,
                        where,
                        whereArgs, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, NotifyHistoryContract.Columns.TABLE_NAME,
                        NotifyHistoryContract.Columns.PROJECTION,
                        where,
                        whereArgs, null, null, null);
            }

            // Columns are found by name, so the order of PROJECTION does not matter to this
            // reader.
            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
                list.add(history);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Builds a bean from each matching row but keeps only the last. When one row has notify_type
     * equal to type and another has NULL, whichever the cursor returns last wins; no match or an
     * error gives null.
     */
    public NotifyHistory find(String userId, String id, int targetType,int type) {
        Cursor cursor = null;
        NotifyHistory history = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String where = NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                    + NotifyHistoryContract.Columns.ID + " = ? AND "
                    + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND ("
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR "
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)";
            String[] whereArgs = {userId, id, targetType + "", type + ""};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.PROJECTION, where, whereArgs, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.PROJECTION, where, whereArgs, null, null, null);
            }

            while (cursor.moveToNext()) {
                history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return history;
    }

    /**
     * Returns the number of rows deleted, or -1 on an exception; a row with the same keys and a
     * NULL notify_type is removed too.
     */
    public int delete(String userId, String id, int targetType,int type) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String selection = NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                    + NotifyHistoryContract.Columns.ID + " = ? AND "
                    + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND ("
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR "
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)";
            String[] args = {userId, id, targetType + "", type + ""};

            if (!(db instanceof SQLiteDatabase)) {
                result = db.delete(NotifyHistoryContract.Columns.TABLE_NAME, selection, args);
            } else {
                result = NBSSQLiteInstrumentation.delete(db, NotifyHistoryContract.Columns.TABLE_NAME, selection, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same filter as queryHistoryList but orders by update_time ascending, so the oldest
     * record comes first and the newest last.
     */
    public List<NotifyHistory> queryHistoryListSorted(String userId, int type) {
        List<NotifyHistory> list = new ArrayList<NotifyHistory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String where = NotifyHistoryContract.Columns.USER_ID + " = ? AND ("
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR "
                    + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)";

            String[] whereArgs = {userId, type + ""};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME,
                        NotifyHistoryContract.Columns.PROJECTION,
                        where,
                        whereArgs, null, null,
                        NotifyHistoryContract.Columns.UPDATE_TIME + " asc");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, NotifyHistoryContract.Columns.TABLE_NAME,
                        NotifyHistoryContract.Columns.PROJECTION,
                        where,
                        whereArgs, null, null,
                        NotifyHistoryContract.Columns.UPDATE_TIME + " asc");
            }

            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
                list.add(history);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * True when find returns a row; because find turns errors into null, a database error here
     * reads as absent.
     */
    public Boolean exists(NotifyHistory history) {
        NotifyHistory result = find(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        if (result != null) {
            return true;
        }

        return false;
    }

    /**
     * Null is ignored; otherwise exists and update use the same four keys, so the row found is the
     * row updated. Both write results are dropped, so success is not reported.
     */
    public void save(NotifyHistory history) {
        if (history != null) {
            if (exists(history)) {
                update(history);
            } else {
                insert(history);
            }
        }
    }
}
