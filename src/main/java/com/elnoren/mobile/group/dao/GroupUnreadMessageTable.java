package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * Schema of the old per-group unread table ("groupUnreadMessage"): one row per group with the
 * group's id, name and the last update time seen. DbManager drops it (and every table whose name
 * starts with it) on a version change.
 */
public class GroupUnreadMessageTable extends BaseTable {
    public static final String TABLE_NAME = "groupUnreadMessage";
    public static final String COL_GROUP_ID = "groupId";
    public static final String COL_GROUP_NAME = "groupName";
    public static final String COL_LAST_UPDATE_TIME = "lastUpdateTime";

    public static final String[] COLUMNS = new String[]{COL_GROUP_ID, COL_GROUP_NAME, COL_LAST_UPDATE_TIME};

    public static final String[] COLUMN_TYPES = new String[]{" text", " text", " integer"};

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
