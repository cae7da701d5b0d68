package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.group.TopicReplyCache;

/**
 * Reads the unsent reply kept for a topic in elnoren.db.
 */
public class TopicReplyCacheDao extends BaseDao {

    public TopicReplyCacheDao(Context context) {
        super(context);
    }

    /**
     * The cached reply of the topic, or null when there is none.
     */
    public TopicReplyCache getCache(String topicId) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query(TopicReplyCacheTable.TABLE_NAME, TopicReplyCacheTable.COLUMNS,
                    TopicReplyCacheTable.COL_TOPIC_ID + " = ?", new String[]{topicId}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            TopicReplyCache cache = new TopicReplyCache();
            cache.setTopicId(cursor.getLong(0));
            cache.setParentId(cursor.getInt(1));
            cache.setParentName(cursor.getString(2));
            cache.setContent(cursor.getString(3));
            cache.setImages(cursor.getString(4));
            return cache;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
