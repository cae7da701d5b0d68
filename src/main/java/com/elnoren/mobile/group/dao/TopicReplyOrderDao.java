/*
 * Keeps one integer "orders" value per (id, type) pair in the SQLite table tb_topic_reply_order,
 * reached through GroupDatabaseHelper. insert adds a row, update rewrites the rows matching both
 * id and type, and find reads the first matching row back into a TopicReplyOrder. insert and
 * update catch exceptions and report them as -1, while find reports a miss or a read error as
 * null.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.TopicReplyOrder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TopicReplyOrderDao {

    /**
     * One helper per DAO instance, built from the context given to the constructor; every method
     * opens its database through it.
     */
    private GroupDatabaseHelper dbHelper;

    public TopicReplyOrderDao(Context context) {
        dbHelper = new GroupDatabaseHelper(context);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the insert fails; an
     * exception also leaves -1.
     */
    public long insert(TopicReplyOrder replyOrder) {
        ContentValues values = new ContentValues();
        values.put("id", replyOrder.getId());
        values.put("type", replyOrder.getType());
        values.put("orders", replyOrder.getOrders());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            id = db.insert("tb_topic_reply_order", "id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public long update(TopicReplyOrder replyOrder) {

        ContentValues values = new ContentValues();

        // _id is written too, so every matched row takes the object's _id value.
        values.put("_id", replyOrder.get_id());
        values.put("id", replyOrder.getId());
        values.put("type", replyOrder.getType());
        values.put("orders", replyOrder.getOrders());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // The result is the count of rows changed, not a row id: 0 means no row had this id
            // and type, and -1 comes only from a caught exception. For id 7 and type 2 the
            // arguments are "7" and "2".
            id = db.update("tb_topic_reply_order", values, "id = ? AND type = ? ", new String[]{"" + replyOrder.getId(), "" + replyOrder.getType()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public TopicReplyOrder find(int id, int type) {
        Cursor cursor = null;
        TopicReplyOrder topicFolder = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The query runs outside the try, so an exception raised here reaches the caller.
        cursor = db.query("tb_topic_reply_order",
                TopicReplyOrderTable.TopicReplyOrderColumns.columns,
                "id = ? AND type = ? ",
                new String[]{"" + id, "" + type}, null, null, null);

        try {
            // Only the first row is read; any further rows with the same id and type are ignored.
            if (cursor != null && cursor.moveToNext()) {
                topicFolder = new TopicReplyOrder();
                topicFolder.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                topicFolder.setId(cursor.getInt(cursor.getColumnIndex("id")));
                topicFolder.setType(cursor.getInt(cursor.getColumnIndex("type")));
                topicFolder.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error returns null, which looks the same as no match.
            topicFolder = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return topicFolder;
    }
}
