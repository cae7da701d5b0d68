package com.elnoren.mobile.group.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of tb_topic_reply_cache in elnoren.db: the unsent reply per topic and account, as
 * TopicReplyCacheDao reads and writes it. COLUMNS and COLUMN_TYPES are matched by index.
 */
public class TopicReplyCacheTable extends BaseTable {

    public static final String TABLE_NAME = "tb_topic_reply_cache";

    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_TOPIC_ID = "topic_id";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_PARENT_NAME = "parent_name";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID, COLUMN_TOPIC_ID, COLUMN_PARENT_ID, COLUMN_PARENT_NAME, COLUMN_CONTENT,
            COLUMN_IMAGES, COLUMN_UPDATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " integer", " text", " text", " text", " integer"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{COLUMN_PUID, COLUMN_TOPIC_ID};
    }
}
