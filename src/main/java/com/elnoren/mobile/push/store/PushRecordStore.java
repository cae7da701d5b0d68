/*
 * Stores push notification records in one SQLite table behind a single process-wide helper.
 * saveRecord inserts a row and writes the generated key back into the record. getRecords reads
 * every row back ordered by that key, so records come out oldest first. Reach the store only
 * through getInstance, which binds the helper to the application context so that a passed-in
 * activity is not kept alive.
 */
package com.elnoren.mobile.push.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.push.po.PushRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the push notifications shown on this device (MessageReceiver saves each one), newest last.
 */
public class PushRecordStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "push_record.db";
    private static final String TABLE = "push_record";

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static PushRecordStore instance;

    private PushRecordStore(Context context) {
        // Schema version 1. The database file is created on the first getWritableDatabase or
        // getReadableDatabase call, which runs onCreate.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PushRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (recordId INTEGER PRIMARY KEY AUTOINCREMENT, msgId INTEGER, title TEXT,"
                + " content TEXT, time TEXT, activity TEXT, actionType INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the record and gives it its recordId; returns false when the insert failed. */
    public boolean saveRecord(PushRecord record) {
        ContentValues values = new ContentValues();
        values.put("msgId", record.getMsgId());
        values.put("title", record.getTitle());
        values.put("content", record.getContent());
        values.put("time", record.getTime());
        values.put("activity", record.getActivity());
        values.put("actionType", record.getActionType());
        // insert returns the new row id, or -1 when the row could not be written.
        long id = getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return false;
        }
        // Writes the generated AUTOINCREMENT key back so the caller's object matches its row.
        record.setRecordId((int) id);
        return true;
    }

    public List<PushRecord> getRecords() {
        List<PushRecord> records = new ArrayList<PushRecord>();
        // The null column list selects every column, and ordering by recordId returns the oldest
        // row first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "recordId");
        try {
            while (cursor.moveToNext()) {
                PushRecord record = new PushRecord();
                // Each column is looked up by name, so the read does not depend on the column
                // order of the CREATE statement.
                record.setRecordId(cursor.getInt(cursor.getColumnIndex("recordId")));
                record.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
                record.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                record.setContent(cursor.getString(cursor.getColumnIndex("content")));
                record.setTime(cursor.getString(cursor.getColumnIndex("time")));
                record.setActivity(cursor.getString(cursor.getColumnIndex("activity")));
                record.setActionType(cursor.getInt(cursor.getColumnIndex("actionType")));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
