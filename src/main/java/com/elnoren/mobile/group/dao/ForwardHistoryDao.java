/*
 * Stores and reads ForwardHistory records in the forward history table through a
 * ForwardHistoryDbHelper, sending every SQL call through NBSSQLiteInstrumentation. toContentValues
 * and fromCursor convert between records and rows. Each query builds a where clause on user_id
 * plus target type, top sign or the full key, then drains the cursor into a list through
 * fromCursor. A record is identified by the user_id, id and target_type triple, which update,
 * findOne and delete all match on. Most methods catch exceptions and return -1, null or an empty
 * list; trimUnpinned and the two order-number methods let them propagate.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.dao.ForwardHistoryContract.ForwardHistoryColumns;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ForwardHistoryDao {
    /**
     * Each method asks this helper for a readable or writable database at call time instead of
     * holding one.
     */
    private ForwardHistoryDbHelper helper;

    public ForwardHistoryDao(Context context) {
        helper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Adds a new row without checking for an existing user_id/id/target_type match. Returns the
     * new row id, or -1 when the insert fails or an exception is caught.
     */
    public long insert(ForwardHistory history) {
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = helper.getWritableDatabase();
            // USER_ID is the null-column hack, which SQLite uses only for empty values.
            // toContentValues always fills seven columns, so it never applies here.
            return NBSSQLiteInstrumentation.insert(db, ForwardHistoryColumns.TABLE_NAME, ForwardHistoryColumns.USER_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes all seven data columns but never _ID, so inserts get a fresh row id and updates leave
     * the existing one untouched.
     */
    private ContentValues toContentValues(ForwardHistory history) {
        ContentValues values = new ContentValues();
        values.put(ForwardHistoryColumns.USER_ID, history.getUserId());
        values.put(ForwardHistoryColumns.ID, history.getId());
        values.put(ForwardHistoryColumns.TARGET_TYPE, history.getTargetType());
        values.put(ForwardHistoryColumns.JSON, history.getJson());
        values.put(ForwardHistoryColumns.UPDATE_TIME, history.getUpdateTime());
        values.put(ForwardHistoryColumns.TOP_SIGN, history.getTopSign());
        values.put(ForwardHistoryColumns.ORDER_NUMBER, history.getOrderNumber());
        return values;
    }

    /**
     * Rewrites every data column of the rows matching the record's own user_id, id and
     * target_type, so those key fields cannot be changed through this method. Returns the number
     * of rows changed, 0 when none match, or -1 on exception.
     */
    public long update(ForwardHistory history) {
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = helper.getWritableDatabase();
            String whereClause = ForwardHistoryColumns.USER_ID + " = ? AND "
                    + ForwardHistoryColumns.ID + " = ? AND "
                    + ForwardHistoryColumns.TARGET_TYPE + " = ? ";
            String[] args = new String[]{
                    history.getUserId(),
                    history.getId(),
                    history.getTargetType() + ""
            };
            return NBSSQLiteInstrumentation.update(db, ForwardHistoryColumns.TABLE_NAME, values, whereClause, args);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes n = 0, which findRecentByUser treats as no limit.
     */
    public List<ForwardHistory> findAllByUser(String userId) {
        return findRecentByUser(userId, 0);
    }

    public List<ForwardHistory> findRecentByUser(String userId, int n) {
        List<ForwardHistory> records = new ArrayList<>();
        String whereClause;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor;
            // Only a positive n adds LIMIT n; zero or negative n takes the unlimited query. For
            // example, n = 5 returns at most the five newest rows.
            if (n > 0) {
                String sql = "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + ForwardHistoryColumns.USER_ID + " = ? ORDER BY " + ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + n;
                String[] args = new String[]{userId};
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            } else {
                whereClause = ForwardHistoryColumns.USER_ID
                        + " = ? ";
                String[] columns = ForwardHistoryColumns.COLUMNS;
                String[] args = new String[]{userId};
                cursor = NBSSQLiteInstrumentation.query(db, ForwardHistoryColumns.TABLE_NAME, columns, whereClause, args, null, null, ForwardHistoryColumns.UPDATE_TIME + " DESC");
            }
            // Both branches sort by update_time descending, so the list is newest first.
            while (cursor.moveToNext()) {
                ForwardHistory bean = fromCursor(cursor);
                records.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Reads each column by name, so it works with both SELECT * and COLUMNS projections. The _ID
     * value is not copied into the record.
     */
    private ForwardHistory fromCursor(Cursor cursor) {
        ForwardHistory history = new ForwardHistory();
        int ui = cursor.getColumnIndex(ForwardHistoryColumns.USER_ID);
        history.setUserId(cursor.getString(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.ID);
        history.setId(cursor.getString(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.TARGET_TYPE);
        history.setTargetType(cursor.getInt(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.JSON);
        history.setJson(cursor.getString(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.UPDATE_TIME);
        history.setUpdateTime(cursor.getLong(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.TOP_SIGN);
        history.setTopSign(cursor.getInt(ui));
        ui = cursor.getColumnIndex(ForwardHistoryColumns.ORDER_NUMBER);
        history.setOrderNumber(cursor.getInt(ui));
        return history;
    }

    /**
     * Returns the user's rows with the given top_sign in ascending order_number. LIMIT n is
     * applied only when topSign is 0; any other value returns every match and ignores n. With
     * topSign 0, n = 0 gives no rows, and a negative n means no limit in SQLite.
     */
    public List<ForwardHistory> findByTopSign(String userId, int topSign, int n) {
        List<ForwardHistory> records = new ArrayList<>();
        String whereClause = ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryColumns.TOP_SIGN + " = ? ";
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql;
            if (topSign == 0) {
                sql = "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause + " ORDER BY " + ForwardHistoryColumns.ORDER_NUMBER + " ASC" + " LIMIT " + n;
            } else {
                sql = "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause + " ORDER BY " + ForwardHistoryColumns.ORDER_NUMBER + " ASC";
            }
            String[] args = new String[]{
                    userId,
                    topSign + ""
            };
            Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            while (cursor.moveToNext()) {
                ForwardHistory bean = fromCursor(cursor);
                records.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Returns the first row matching the full key, or null when nothing matches or the query
     * throws. With no ORDER BY, which duplicate comes back is not defined.
     */
    public ForwardHistory findOne(String userId, String id, int targetType) {
        ForwardHistory history = null;
        String whereClause = ForwardHistoryColumns.USER_ID
                + " = ? AND "
                + ForwardHistoryColumns.ID
                + " = ? AND "
                + ForwardHistoryColumns.TARGET_TYPE
                + " = ? ";
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] columns = ForwardHistoryColumns.COLUMNS;
            String[] args = new String[]{
                    userId,
                    id,
                    targetType + ""
            };
            Cursor cursor = NBSSQLiteInstrumentation.query(db, ForwardHistoryColumns.TABLE_NAME, columns, whereClause, args, null, null, null);
            if (cursor.moveToNext()) {
                history = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Works like findRecentByUser with an extra target_type filter. A positive n caps the result,
     * and zero or negative n returns every match, newest update_time first.
     */
    public List<ForwardHistory> findByTargetType(String userId, int targetType, int n) {
        List<ForwardHistory> records = new ArrayList<>();
        String whereClause;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor;
            if (n > 0) {
                String sql = "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + ForwardHistoryColumns.USER_ID + " = ?  AND " + ForwardHistoryColumns.TARGET_TYPE + " = ?  ORDER BY " + ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + n;
                String[] args = new String[]{
                        userId,
                        targetType + ""
                };
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            } else {
                whereClause = ForwardHistoryColumns.USER_ID
                        + " = ? AND "
                        + ForwardHistoryColumns.TARGET_TYPE
                        + " = ? ";
                String[] columns = ForwardHistoryColumns.COLUMNS;
                String[] args = new String[]{
                        userId,
                        targetType + ""
                };
                cursor = NBSSQLiteInstrumentation.query(db, ForwardHistoryColumns.TABLE_NAME, columns, whereClause, args, null, null, ForwardHistoryColumns.UPDATE_TIME + " DESC");
            }

            while (cursor.moveToNext()) {
                ForwardHistory bean = fromCursor(cursor);
                records.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * A single type is handed to findByTargetType, and a null array throws before the try.
     * Otherwise it builds an OR group with one placeholder per type. For example, types {1, 3}
     * give "(target_type = ?  or target_type = ? )" with args [userId, "1", "3"]. An empty array
     * yields "()", which the database rejects; the caught exception leaves an empty list.
     */
    public List<ForwardHistory> findByTargetTypes(String userId, int[] targetTypes, int n) {
        if (targetTypes.length == 1) {
            return findByTargetType(userId, targetTypes[0], n);
        }
        List<ForwardHistory> records = new ArrayList<>();
        String whereClause;
        try {
            List<String> argList = new ArrayList<>();
            argList.add(userId);
            StringBuilder inStr = new StringBuilder();
            inStr.append("(");
            for (int i = 0; i < targetTypes.length; i++) {
                int type = targetTypes[i];
                inStr.append(ForwardHistoryColumns.TARGET_TYPE).append(" = ? ");
                // The separator goes only between terms, so the last term runs straight into the
                // closing parenthesis.
                if (i < targetTypes.length - 1) {
                    inStr.append(" or ");
                }
                // Type args follow userId in the same order as their placeholders, because userId
                // fills the user_id placeholder first.
                argList.add(type + "");
            }
            inStr.append(")");
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor;
            if (n > 0) {
                String sql = "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + ForwardHistoryColumns.USER_ID + " = ?  AND " + inStr + " ORDER BY " + ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + n;
                String[] args = argList.toArray(new String[0]);
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            } else {
                whereClause = ForwardHistoryColumns.USER_ID
                        + " = ? AND "
                        + inStr.toString();
                String[] columns = ForwardHistoryColumns.COLUMNS;
                String[] args = argList.toArray(new String[0]);
                cursor = NBSSQLiteInstrumentation.query(db, ForwardHistoryColumns.TABLE_NAME, columns, whereClause, args, null, null, ForwardHistoryColumns.UPDATE_TIME + " DESC");
            }

            while (cursor.moveToNext()) {
                ForwardHistory bean = fromCursor(cursor);
                records.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Removes the rows matching the full key and returns how many were removed, or -1 on
     * exception.
     */
    public int delete(String userId, String id, int targetType) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String whereClause = ForwardHistoryColumns.USER_ID
                    + " = ? AND "
                    + ForwardHistoryColumns.ID
                    + " = ? AND "
                    + ForwardHistoryColumns.TARGET_TYPE
                    + " = ? ";
            String[] args = new String[]{
                    userId,
                    id,
                    targetType + ""
            };
            return NBSSQLiteInstrumentation.delete(db, ForwardHistoryColumns.TABLE_NAME, whereClause, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Keeps only the maxSize most recently updated top_sign 0 rows for the user, leaving top_sign
     * 1 rows and other users untouched. It copies the newest maxSize rows into memory, deletes all
     * of the user's top_sign 0 rows, then inserts the copies again. For example, 12 such rows with
     * maxSize 10 keep the 10 newest. Exceptions reach the caller.
     */
    public void trimUnpinned(String userId, int maxSize) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = ForwardHistoryColumns.USER_ID
                + " = ? AND "
                + ForwardHistoryColumns.TOP_SIGN
                + " = ? ";
        String[] args = new String[]{
                userId,
                0 + ""
        };
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause + " ORDER BY " + ForwardHistoryColumns.UPDATE_TIME + " DESC", args);
        // At or under the cap nothing changes, so the delete and reinsert are skipped.
        if (cursor.getCount() <= maxSize) {
            cursor.close();
            return;
        }
        List<ForwardHistory> records = new ArrayList<>();
        // The cursor is ordered newest first, so the first maxSize rows are the ones kept.
        for (int i = 0; cursor.moveToNext() && i < maxSize; i++) {
            ForwardHistory bean = fromCursor(cursor);
            records.add(bean);
        }
        cursor.close();
        // The same where clause and args select every top_sign 0 row of this user, including the
        // ones just copied into records.
        NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause, args);
        // The kept rows are inserted again inside one transaction. They receive new _ID values
        // because toContentValues omits _ID.
        db.beginTransaction();
        for (ForwardHistory bean : records) {
            ContentValues values = toContentValues(bean);
            NBSSQLiteInstrumentation.insert(db, ForwardHistoryColumns.TABLE_NAME, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the user's top_sign 1 rows by descending order_number and returns the first one's
     * number plus one, or 0 when there are none. For example, a highest value of 4 gives 5.
     */
    public int getNextOrderNumber(String userId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String whereClause = ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryColumns.TOP_SIGN
                + " = ? ";
        String[] args = new String[]{
                userId,
                1 + ""
        };
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause + " ORDER BY " + ForwardHistoryColumns.ORDER_NUMBER + " DESC", args);
        ForwardHistory record = null;
        if (cursor.moveToNext()) {
            record = fromCursor(cursor);
        }
        cursor.close();
        if (record == null) {
            return 0;
        }
        return record.getOrderNumber() + 1;
    }

    /**
     * The top_sign 0 counterpart of getNextOrderNumber: returns the lowest order_number minus one,
     * or 0 when there are none. For example, a lowest value of 0 gives -1, so these numbers can go
     * negative.
     */
    public int getPrevOrderNumber(String userId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String whereClause = ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryColumns.TOP_SIGN
                + " = ? ";
        String[] args = new String[]{
                userId,
                0 + ""
        };
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM " + ForwardHistoryColumns.TABLE_NAME + " WHERE " + whereClause + " ORDER BY " + ForwardHistoryColumns.ORDER_NUMBER + " ASC", args);
        ForwardHistory record = null;
        if (cursor.moveToNext()) {
            record = fromCursor(cursor);
        }
        cursor.close();
        if (record == null) {
            return 0;
        }
        return record.getOrderNumber() - 1;
    }
}
