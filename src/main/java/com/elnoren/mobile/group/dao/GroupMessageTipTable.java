package com.elnoren.mobile.group.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of tb_group_message_tip: per user and group, the last update time seen and whether the
 * group's message tip is suppressed (GroupMessageTipDao).
 */
public class GroupMessageTipTable extends BaseTable {
    public static final String TABLE_NAME = "tb_group_message_tip";

    public static final String[] COLUMNS = new String[]{"user_id", "group_id", "group_bbs_id",
            "last_update_time", "suppress_tip"};

    public static final String[] COLUMN_TYPES = new String[]{" text", " text", " text", " integer", " integer"};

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
        return new String[]{"user_id", "group_id"};
    }
}
