package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableManager;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.study.account.AccountManager;

/**
 * The unsent reply of the current account per topic (tb_topic_reply_cache): read when the topic
 * screen opens, written and removed by the reply editor.
 */
public class TopicReplyCacheDao extends BaseDao {

    private static final String WHERE = TopicReplyCacheTable.COLUMN_PUID + "=? and "
            + TopicReplyCacheTable.COLUMN_TOPIC_ID + "=?";

    public TopicReplyCacheDao(Context context) {
        super(context);
        DbTableManager.register(dbHelper.getWritableDatabase(), new TopicReplyCacheTable(), TopicReplyCacheTable.TABLE_NAME);
    }

    private static String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * The cached reply of the topic, or null.
     */
    public TopicReplyCache getCache(String topicId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TopicReplyCacheTable.TABLE_NAME, null, WHERE, new String[]{puid(), topicId}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            TopicReplyCache cache = new TopicReplyCache();
            cache.setTopicId(Long.parseLong(cursor.getString(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_TOPIC_ID))));
            cache.setParentId(cursor.getInt(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_PARENT_ID)));
            cache.setParentName(cursor.getString(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_PARENT_NAME)));
            cache.setContent(cursor.getString(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_CONTENT)));
            cache.setImages(cursor.getString(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_IMAGES)));
            cache.setUpdateTime(cursor.getLong(cursor.getColumnIndex(TopicReplyCacheTable.COLUMN_UPDATE_TIME)));
            return cache;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the topic's cached reply.
     */
    public void saveCache(TopicReplyCache cache) {
        ContentValues values = new ContentValues();
        values.put(TopicReplyCacheTable.COLUMN_PUID, puid());
        values.put(TopicReplyCacheTable.COLUMN_TOPIC_ID, String.valueOf(cache.getTopicId()));
        values.put(TopicReplyCacheTable.COLUMN_PARENT_ID, cache.getParentId());
        values.put(TopicReplyCacheTable.COLUMN_PARENT_NAME, cache.getParentName());
        values.put(TopicReplyCacheTable.COLUMN_CONTENT, cache.getContent());
        values.put(TopicReplyCacheTable.COLUMN_IMAGES, cache.getImages());
        values.put(TopicReplyCacheTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TopicReplyCacheTable.TABLE_NAME, WHERE, new String[]{puid(), String.valueOf(cache.getTopicId())});
        db.insert(TopicReplyCacheTable.TABLE_NAME, null, values);
    }

    public void deleteCache(String topicId) {
        dbHelper.getWritableDatabase().delete(TopicReplyCacheTable.TABLE_NAME, WHERE, new String[]{puid(), topicId});
    }
}
