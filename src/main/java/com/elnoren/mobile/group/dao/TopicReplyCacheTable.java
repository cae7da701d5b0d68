package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * Schema of the unsent replies in elnoren.db (DbConfig.mainTables): one row per topic.
 */
public class TopicReplyCacheTable extends BaseTable {
    public static final String TABLE_NAME = "topic_reply_cache";
    public static final String COL_TOPIC_ID = "topicId";
    public static final String COL_PARENT_ID = "parentId";
    public static final String COL_PARENT_NAME = "parentName";
    public static final String COL_CONTENT = "content";
    public static final String COL_IMAGES = "images";

    public static final String[] COLUMNS = new String[]{COL_TOPIC_ID, COL_PARENT_ID, COL_PARENT_NAME, COL_CONTENT, COL_IMAGES};

    public static final String[] COLUMN_TYPES = new String[]{" integer", " integer", " text", " text", " text"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{COL_TOPIC_ID};
    }
}
