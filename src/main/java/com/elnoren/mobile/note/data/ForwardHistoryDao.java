/*
 * Stores each user's forward history in the table tb_note_topic_history, where a record is
 * identified by user id, record id and target type. Inserts and updates build rows with
 * toContentValues, and reads turn rows back into records with fromCursor. Pinned rows (top_sign 1)
 * and unpinned rows (top_sign 0) are each sorted by order_number. Pinned numbers count upward from
 * getNextTopOrder, unpinned numbers count downward from getPreviousOrderNumber, and keepRecent
 * limits how many unpinned rows are kept. Most methods catch exceptions and return -1, null or an
 * empty list, but keepRecent and the two order lookups let exceptions reach the caller.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.dao.ForwardHistoryContract.ForwardHistoryColumns;
import com.elnoren.mobile.group.dao.ForwardHistoryDbHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ForwardHistoryDao {

    /**
     * Each DAO instance creates its own helper, and every call asks the helper for a database
     * instead of keeping one open.
     */
    private ForwardHistoryDbHelper dbHelper;

    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Writes the whole record as a new row and returns the new row id. Because ret starts at -1,
     * the method returns -1 when the insert fails or an exception is caught. user_id is passed as
     * the null-column hack.
     */
    public long insert(ForwardHistory history) {
        long ret = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = NBSSQLiteInstrumentation.insert(db, "tb_note_topic_history", "user_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies all seven stored fields. fromCursor reads the same column names, so any column added
     * here must also be read there.
     */
    private ContentValues toContentValues(ForwardHistory history) {
        ContentValues values = new ContentValues();
        values.put("user_id", history.getUserId());
        values.put("id", history.getId());
        values.put("target_type", history.getTargetType());
        values.put("json", history.getJson());
        values.put("update_time", history.getUpdateTime());
        values.put("top_sign", history.getTopSign());
        values.put("order_number", history.getOrderNumber());
        return values;
    }

    /**
     * Overwrites every column of the row that matches the record's user id, id and target type,
     * and returns the number of changed rows, or -1 after a caught exception.
     */
    public long update(ForwardHistory history) {
        long ret = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Selection arguments must be strings, so the int target type is turned into one with
            // + "". For type 2 the third argument is "2".
            ret = NBSSQLiteInstrumentation.update(db,
                    "tb_note_topic_history",
                    values,
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{history.getUserId(), history.getId(), history.getTargetType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Passes max 0, which queryHistories treats as no limit.
     */
    public List<ForwardHistory> getAllHistories(String userId) {
        return queryHistories(userId, 0);
    }

    /**
     * Returns the user's records newest first by update_time. A positive max adds a LIMIT clause,
     * so max 5 returns at most five rows. Zero or a negative max takes the else branch, which has
     * no limit.
     */
    public List<ForwardHistory> queryHistories(String userId, int max) {
        List<ForwardHistory> histories = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            if (max > 0) {
                String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? ORDER BY update_time DESC LIMIT "
                        + max;
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{userId});
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                        ForwardHistoryColumns.COLUMNS,
                        "user_id = ? ",
                        new String[]{userId}, null, null,
                        "update_time DESC");
            }
            // Each row goes through fromCursor, and the cursor is closed only after the loop ends.
            while (cursor.moveToNext()) {
                histories.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return histories;
    }

    /**
     * Looks up each column by name, so it works with SELECT * cursors and with cursors projected
     * by ForwardHistoryColumns.COLUMNS, as long as all seven columns are present.
     */
    private ForwardHistory fromCursor(Cursor cursor) {
        ForwardHistory history = new ForwardHistory();
        history.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        history.setId(cursor.getString(cursor.getColumnIndex("id")));
        history.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
        history.setJson(cursor.getString(cursor.getColumnIndex("json")));
        history.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        history.setTopSign(cursor.getInt(cursor.getColumnIndex("top_sign")));
        history.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        return history;
    }

    /**
     * Returns the user's records with the given top_sign, sorted by order_number ascending. Only
     * topSign 0 uses max as a LIMIT. Any other value returns every matching row, which is why
     * getHistories can pass max 0 for the pinned list.
     */
    public List<ForwardHistory> queryByTopSign(String userId, int topSign,int max) {
        List<ForwardHistory> histories = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            String sql;
            if (topSign == 0) {
                sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC LIMIT "
                        + max;

            } else {
                sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC";
            }
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{userId, topSign + ""});
            while (cursor.moveToNext()) {
                histories.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return histories;
    }

    /**
     * Returns the first row that matches all three keys, or null when nothing matches or the query
     * throws.
     */
    public ForwardHistory findHistory(String userId, String id, int targetType) {
        ForwardHistory history = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                    ForwardHistoryColumns.COLUMNS,
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{userId, id, targetType + ""}, null, null, null);
            while (cursor.moveToNext()) {
                history = fromCursor(cursor);
                // Only the first row is read, so this loop works like an if.
                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Works like queryHistories with an extra target type filter. A positive max adds LIMIT;
     * otherwise all matching rows come back, newest first.
     */
    public List<ForwardHistory> queryByTargetType(String userId, int targetType, int max) {
        List<ForwardHistory> histories = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            if (max > 0) {
                String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND target_type = ?  ORDER BY update_time DESC LIMIT "
                        + max;
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{userId, targetType + ""});
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                        ForwardHistoryColumns.COLUMNS,
                        "user_id = ? AND target_type = ? ",
                        new String[]{userId, targetType + ""}, null, null,
                        "update_time DESC");
            }
            while (cursor.moveToNext()) {
                histories.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return histories;
    }

    /**
     * Builds an OR group with one target_type placeholder per entry, and binds the user id as the
     * first argument. For types {1, 2} the clause is (target_type = ?  or target_type = ? ) and
     * the arguments are userId, "1", "2". A one-element array skips all this and goes to
     * queryByTargetType.
     */
    public List<ForwardHistory> queryByTargetTypes(String userId, int[] targetTypes, int max) {
        if (targetTypes.length == 1) {
            return queryByTargetType(userId, targetTypes[0], max);
        }
        List<ForwardHistory> histories = new ArrayList<>();
        try {
            List<String> params = new ArrayList<>();
            params.add(userId);
            StringBuilder targetTypeBuilder = new StringBuilder("(");
            for (int i = 0; i < targetTypes.length; i++) {
                targetTypeBuilder.append("target_type = ? ");
                if (i < targetTypes.length - 1) {
                    targetTypeBuilder.append(" or ");
                }
                params.add(targetTypes[i] + "");
            }
            // The parentheses make the whole OR group one condition under the AND on user_id.
            // Without them, rows of other users would match any type after the first.
            targetTypeBuilder.append(")");
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            if (max > 0) {
                String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND " +
                        targetTypeBuilder +
                        " ORDER BY update_time DESC LIMIT " + max;
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, params.toArray(new String[]{}));
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                        ForwardHistoryColumns.COLUMNS,
                        "user_id = ? AND " +
                                targetTypeBuilder.toString(),
                        params.toArray(new String[]{}), null, null,
                        "update_time DESC");
            }
            while (cursor.moveToNext()) {
                histories.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return histories;
    }

    /**
     * Removes the row that matches all three keys and returns the number of deleted rows, or -1
     * after a caught exception.
     */
    public int delete(String userId, String id, int targetType) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = NBSSQLiteInstrumentation.delete(db, "tb_note_topic_history",
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{userId, id, targetType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps only the max most recently updated unpinned rows of the user and leaves pinned rows
     * alone. With 23 unpinned rows and max 20, the 20 newest are copied, all 23 are deleted and
     * the 20 are inserted again. Exceptions are not caught here.
     */
    public void keepRecent(String userId, int max) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY update_time DESC";
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{userId, "0"});
        // When the count is within max there is nothing to trim, so the table is left as it is.
        if (cursor.getCount() <= max) {
            cursor.close();
            return;
        }
        List<ForwardHistory> recentHistories = new ArrayList<>();
        int count = 0;
        // Rows arrive newest first, so the first max rows are the ones to keep. They are read into
        // memory before the delete because the delete removes them as well.
        while (cursor.moveToNext() && count < max) {
            recentHistories.add(fromCursor(cursor));
            count++;
        }
        cursor.close();
        NBSSQLiteInstrumentation.execSQL(db,"DELETE FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ? ",
                new String[]{userId, "0"});
        // All the re-inserts run in one transaction, and setTransactionSuccessful before
        // endTransaction commits them together.
        db.beginTransaction();
        for (ForwardHistory history : recentHistories) {
            ContentValues values = toContentValues(history);
            NBSSQLiteInstrumentation.insert(db, "tb_note_topic_history", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 获取下一个置顶序号
    public int getNextTopOrder(String userId) {
        // Sorting the pinned rows by order_number descending puts the largest number first, and
        // the result is one above it. For example, pinned orders 0, 1 and 2 give 3, and the result
        // is 0 when nothing is pinned. A record given this number therefore sorts after the
        // existing pinned rows.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db,
                "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number DESC",
                new String[]{userId, "1"});
        ForwardHistory history = null;
        while (cursor.moveToNext()) {
            history = fromCursor(cursor);
            break;
        }
        cursor.close();
        if (history == null) {
            return 0;
        }
        return history.getOrderNumber() + 1;
    }

    // 获取比最靠前的非置顶记录更小的序号
    public int getPreviousOrderNumber(String userId) {
        // Reads the smallest order_number among the unpinned rows and returns one less. For
        // example, orders -1, 0 and 4 give -2, so a record given this number sorts first in
        // queryByTopSign's ascending order. With no unpinned rows the result is 0.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db,
                "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC",
                new String[]{userId, "0"});
        ForwardHistory history = null;
        while (cursor.moveToNext()) {
            history = fromCursor(cursor);
            break;
        }
        cursor.close();
        if (history == null) {
            return 0;
        }
        return history.getOrderNumber() - 1;
    }
}
