package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.TopicFolderUnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The last update time seen for each topic folder, per user (one database per uid, like
 * UnreadMessageDao), and whether the folder's unread reminder is turned off.
 */
public class TopicFolderUnreadDao {
    private static final String TABLE_NAME = "topicFolderUnread";
    private static final String COL_FOLDER_ID = "folderId";
    private static final String COL_GROUP_ID = "groupId";
    private static final String COL_UID = "uid";
    private static final String COL_LAST_UPDATE_TIME = "lastUpdateTime";
    private static final String COL_CANCEL_REMIND = "cancelUnreadMsgRemind";
    private static final String[] COLUMNS = {COL_FOLDER_ID, COL_GROUP_ID, COL_UID, COL_LAST_UPDATE_TIME, COL_CANCEL_REMIND};

    private static final Map<String, TopicFolderUnreadDao> instances = new HashMap<>();

    private final DbHelper dbHelper;

    private TopicFolderUnreadDao(Context context, String uid) {
        this.dbHelper = new DbHelper(context.getApplicationContext(), uid);
    }

    public static synchronized TopicFolderUnreadDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        TopicFolderUnreadDao dao = instances.get(key);
        if (dao == null) {
            dao = new TopicFolderUnreadDao(context, key);
            instances.put(key, dao);
        }
        return dao;
    }

    /**
     * Stores the folder's record, replacing the row of the same folder.
     */
    public boolean save(TopicFolderUnreadMessage message) {
        ContentValues values = new ContentValues();
        values.put(COL_FOLDER_ID, message.getFolderId());
        values.put(COL_GROUP_ID, message.getGroupId());
        values.put(COL_UID, message.getUid());
        values.put(COL_LAST_UPDATE_TIME, message.getLastUpdateTime());
        values.put(COL_CANCEL_REMIND, message.isCancelUnreadMsgRemind() ? 1 : 0);
        return dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The stored row of the folder, or null.
     */
    public TopicFolderUnreadMessage findByFolderId(String folderId) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, COLUMNS, COL_FOLDER_ID + " = ?",
                new String[]{folderId == null ? "" : folderId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TopicFolderUnreadMessage message = new TopicFolderUnreadMessage();
            message.setFolderId(cursor.getString(0));
            message.setGroupId(cursor.getString(1));
            message.setUid(cursor.getString(2));
            message.setLastUpdateTime(cursor.getLong(3));
            message.setCancelUnreadMsgRemind(cursor.getInt(4) == 1);
            return message;
        } finally {
            cursor.close();
        }
    }

    public boolean delete(String folderId) {
        return dbHelper.getWritableDatabase().delete(TABLE_NAME, COL_FOLDER_ID + " = ?",
                new String[]{folderId == null ? "" : folderId}) > 0;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context, String uid) {
            super(context, "db_topic_folder_unread_" + uid, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COL_FOLDER_ID + " TEXT PRIMARY KEY, "
                    + COL_GROUP_ID + " TEXT, "
                    + COL_UID + " TEXT, "
                    + COL_LAST_UPDATE_TIME + " INTEGER, "
                    + COL_CANCEL_REMIND + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
