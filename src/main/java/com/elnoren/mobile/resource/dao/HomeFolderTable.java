/*
 * Supplies a table name and its column lists through the three getters. The class holds no rows
 * and runs no SQL itself.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the home-tab resources HomeResourceDao keeps. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class HomeFolderTable extends BaseTable {

    public static final String TABLE_NAME = "tb_home_resource";

    /**
     * These are the same eight columns, in the same order and with the same types, as
     * ResourceTableCreator, under a different table name.
     */
    public static final String[] COLUMNS = {"user_id", "cataid", "resource_key", "resource_json", "update_time", "top_sign", "order_number", "record_count"};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " integer", " integer", " integer", " integer"};

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
