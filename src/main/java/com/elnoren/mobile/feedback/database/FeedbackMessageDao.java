package com.elnoren.mobile.feedback.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.feedback.FeedbackMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈消息的DAO对象
 */
@NBSInstrumented
public class FeedbackMessageDao {
    private FeedbackDatabaseHelper dbHelper;

    public FeedbackMessageDao(Context context) {
        dbHelper = new FeedbackDatabaseHelper(context);
    }

    /**
     * 插入一条消息
     */
    public int saveMessage(FeedbackMessage message) {
        if (message == null) {
            return 0;
        }
        if (message.getId() > 0 && findMessageById(message.getId()) != null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put(FeedbackContract.MessageColumns.ID, message.getId());
        cv.put(FeedbackContract.MessageColumns.MESSAGE_TYPE, message.getMessageType());
        cv.put(FeedbackContract.MessageColumns.MEDIA_TYPE, message.getMediaType());
        cv.put(FeedbackContract.MessageColumns.CONTENT, message.getContent());
        cv.put(FeedbackContract.MessageColumns.IMAGE_URL, message.getImageUrl());
        cv.put(FeedbackContract.MessageColumns.IMAGE_NAME, message.getImageName());
        cv.put(FeedbackContract.MessageColumns.OWNER, message.getOwner());
        cv.put(FeedbackContract.MessageColumns.SCHOOL_ID, message.getSchoolId());
        cv.put(FeedbackContract.MessageColumns.TIME, message.getTime());
        cv.put(FeedbackContract.MessageColumns.STATE, message.getState());
        cv.put(FeedbackContract.MessageColumns.SIGN, message.getSign());
        cv.put(FeedbackContract.MessageColumns.INFO, message.getInfo());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            return (int) db.insert(FeedbackContract.MessageColumns.TABLE_NAME, FeedbackContract.MessageColumns.ID, cv);
        } else {
            return (int) NBSSQLiteInstrumentation.insert(db, FeedbackContract.MessageColumns.TABLE_NAME, FeedbackContract.MessageColumns.ID, cv);
        }
    }

    /**
     * 按 _id 更新一条消息
     */
    public int updateMessage(FeedbackMessage message) {
        ContentValues cv = new ContentValues();
        cv.put(FeedbackContract.MessageColumns.ID, message.getId());
        cv.put(FeedbackContract.MessageColumns.MESSAGE_TYPE, message.getMessageType());
        cv.put(FeedbackContract.MessageColumns.MEDIA_TYPE, message.getMediaType());
        cv.put(FeedbackContract.MessageColumns.CONTENT, message.getContent());
        cv.put(FeedbackContract.MessageColumns.IMAGE_URL, message.getImageUrl());
        cv.put(FeedbackContract.MessageColumns.IMAGE_NAME, message.getImageName());
        cv.put(FeedbackContract.MessageColumns.OWNER, message.getOwner());
        cv.put(FeedbackContract.MessageColumns.SCHOOL_ID, message.getSchoolId());
        cv.put(FeedbackContract.MessageColumns.TIME, message.getTime());
        cv.put(FeedbackContract.MessageColumns.STATE, message.getState());
        cv.put(FeedbackContract.MessageColumns.SIGN, message.getSign());
        cv.put(FeedbackContract.MessageColumns.INFO, message.getInfo());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = FeedbackContract.MessageColumns._ID + " = ?";
        String[] args = {message.get_id() + ""};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(FeedbackContract.MessageColumns.TABLE_NAME, cv, where, args);
        } else {
            return NBSSQLiteInstrumentation.update(db, FeedbackContract.MessageColumns.TABLE_NAME, cv, where, args);
        }
    }

    public FeedbackMessage findMessageById(int messageId) {
        Cursor cursor = null;
        FeedbackMessage message;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] projection = FeedbackContract.MessageColumns.ALL_COLUMNS;
            String selection = FeedbackContract.MessageColumns.ID + " = ? ";
            String[] args = {messageId + ""};

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(FeedbackContract.MessageColumns.TABLE_NAME, projection, selection, args,
                        null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, FeedbackContract.MessageColumns.TABLE_NAME, projection, selection, args,
                        null, null, null);
            }
            while (cursor.moveToNext()) {
                message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns._ID)));
                message.setId(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.ID)));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.MESSAGE_TYPE)));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.MEDIA_TYPE)));
                message.setContent(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.CONTENT)));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.IMAGE_URL)));
                message.setImageName(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.IMAGE_NAME)));
                message.setOwner(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.OWNER)));
                message.setSchoolId(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.SCHOOL_ID)));
                message.setTime(cursor.getLong(cursor.getColumnIndex(FeedbackContract.MessageColumns.TIME)));
                message.setState(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.STATE)));
                message.setSign(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.SIGN)));
                message.setInfo(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.INFO)));
                return message;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取当前学校和当前owner下的所有消息，以及 id 为 -1 的提示消息
     */
    public List<FeedbackMessage> getMessagesBySchoolAndOwner(String schoolId, String owner) {
        Cursor cursor = null;
        List<FeedbackMessage> list = new ArrayList<>();
        FeedbackMessage message;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] projection = FeedbackContract.MessageColumns.ALL_COLUMNS;
            String selection = FeedbackContract.MessageColumns.SCHOOL_ID + " = ? AND " + FeedbackContract.MessageColumns.OWNER + " = ? OR " + FeedbackContract.MessageColumns.ID + " = -1 ";
            String[] args = {schoolId + "", owner};

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(FeedbackContract.MessageColumns.TABLE_NAME, projection, selection, args,
                        null, null, FeedbackContract.MessageColumns._ID + " ASC");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, FeedbackContract.MessageColumns.TABLE_NAME, projection, selection, args,
                        null, null, FeedbackContract.MessageColumns._ID + " ASC");
            }
            while (cursor.moveToNext()) {
                message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns._ID)));
                message.setId(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.ID)));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.MESSAGE_TYPE)));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.MEDIA_TYPE)));
                message.setContent(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.CONTENT)));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.IMAGE_URL)));
                message.setImageName(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.IMAGE_NAME)));
                message.setOwner(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.OWNER)));
                message.setSchoolId(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.SCHOOL_ID)));
                message.setTime(cursor.getLong(cursor.getColumnIndex(FeedbackContract.MessageColumns.TIME)));
                message.setState(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.STATE)));
                message.setSign(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.SIGN)));
                message.setInfo(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.INFO)));
                list.add(message);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
