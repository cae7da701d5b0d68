package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * Schema of the old topic reply cache ("group_topic_reply"): one row per reply, keyed by the topic
 * and the reply id, holding the reply as JSON. DbManager drops it (and every table whose name
 * starts with it) on a version change.
 */
public class GroupTopicReplyTable extends BaseTable {
    public static final String TABLE_NAME = "group_topic_reply";
    public static final String COL_TOPIC_ID = "topicId";
    public static final String COL_REPLY_ID = "replyId";
    public static final String COL_CONTENT = "content";
    public static final String COL_CREATE_TIME = "createTime";

    public static final String[] COLUMNS = new String[]{COL_TOPIC_ID, COL_REPLY_ID, COL_CONTENT, COL_CREATE_TIME};

    public static final String[] COLUMN_TYPES = new String[]{" text", " text", " text", " integer"};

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
        return new String[]{COL_TOPIC_ID, COL_REPLY_ID};
    }
}
