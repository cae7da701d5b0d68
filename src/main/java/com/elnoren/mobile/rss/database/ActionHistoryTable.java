package com.elnoren.mobile.rss.database;

import com.elnoren.core.db.BaseTable;

/**
 * The subscription action history, "rss_action_history": one row per subscribe or unsubscribe
 * (action) of a resource (uuid, resourceType) by an owner.
 */
public class ActionHistoryTable extends BaseTable {

    public static final String TABLE_NAME = "rss_action_history";

    public static final String[] COLUMNS = new String[]{"id", "action", "owner", "resourceType", "uuid"};

    public static final String[] COLUMN_TYPES = new String[]{" integer", " integer", " text", " integer", " text"};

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
}
