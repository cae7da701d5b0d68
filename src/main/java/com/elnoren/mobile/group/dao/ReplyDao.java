package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply drafts of one user, keyed by what the reply answers (a topic, notice or note key): the
 * text, the @-mentions as JSON and the chosen images as JSON. A draft is read back as a map with
 * the keys "replyContent", "atTo" and "images".
 */
public class ReplyDao {

    public static final String KEY_CONTENT = "replyContent";
    public static final String KEY_AT_TO = "atTo";
    public static final String KEY_IMAGES = "images";

    private static final String TABLE = "tb_reply_draft";
    private static final Map<String, ReplyDao> instances = new HashMap<>();

    private final DbHelper dbHelper;
    private final String uid;

    private ReplyDao(Context context, String uid) {
        this.dbHelper = new DbHelper(context.getApplicationContext());
        this.uid = uid == null ? "" : uid;
    }

    /**
     * One DAO per user; all of them share the one drafts database.
     */
    public static synchronized ReplyDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        ReplyDao dao = instances.get(key);
        if (dao == null) {
            dao = new ReplyDao(context, key);
            instances.put(key, dao);
        }
        return dao;
    }

    /**
     * Stores the draft for the key, replacing an older one.
     */
    public void saveDraft(String key, String content, String atTo, String images) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("draft_key", key);
        values.put("content", content);
        values.put("at_to", atTo);
        values.put("images", images);
        values.put("update_time", System.currentTimeMillis());
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The draft for the key, or null when there is none.
     */
    public Map<String, String> getDraft(String key) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"content", "at_to", "images"},
                "uid = ? and draft_key = ?", new String[]{uid, key == null ? "" : key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> draft = new HashMap<>();
            draft.put(KEY_CONTENT, cursor.getString(0));
            draft.put(KEY_AT_TO, cursor.getString(1));
            draft.put(KEY_IMAGES, cursor.getString(2));
            return draft;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as getDraft.
     */
    public Map<String, String> findReplies(String key) {
        return getDraft(key);
    }

    public int deleteDraft(String key) {
        return dbHelper.getWritableDatabase().delete(TABLE, "uid = ? and draft_key = ?",
                new String[]{uid, key == null ? "" : key});
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "db_reply_draft", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid TEXT, draft_key TEXT, content TEXT, at_to TEXT,"
                    + " images TEXT, update_time INTEGER, PRIMARY KEY (uid, draft_key))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
