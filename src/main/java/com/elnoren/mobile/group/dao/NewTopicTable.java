package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * Schema of the topics a user is writing and has not yet posted, in elnoren.db (DbConfig.mainTables):
 * one row per group, holding the topic as JSON.
 */
public class NewTopicTable extends BaseTable {
    public static final String TABLE_NAME = "new_topic";
    public static final String COL_GROUP_ID = "groupId";
    public static final String COL_CONTENT = "content";

    public static final String[] COLUMNS = new String[]{COL_GROUP_ID, COL_CONTENT};

    public static final String[] COLUMN_TYPES = new String[]{" text", " text"};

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
        return new String[]{COL_GROUP_ID};
    }
}
