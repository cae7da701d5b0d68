/*
 * Describes the ppt_log table's schema to the shared table helpers. Column names and types are
 * parallel arrays matched by index: userId, uniqueId and log_data are text, and insert_time is
 * integer. getForeignKeys returns null.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

public class PptLogTable extends BaseTable {

    public static final String TABLE_NAME = "ppt_log";

    public static final String COLUMN_USER_ID = "userId";

    public static final String COLUMN_UNIQUE_ID = "uniqueId";

    public static final String COLUMN_LOG_DATA = "log_data";

    public static final String COLUMN_INSERT_TIME = "insert_time";

    public static String[] COLUMN_NAMES = {COLUMN_USER_ID, COLUMN_UNIQUE_ID
            , COLUMN_LOG_DATA, COLUMN_INSERT_TIME};
    public static final String COLUMN_TYPES[] = {" text", " text", " text",
            " integer"};

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getForeignKeys() {
        return null;
    }
}
