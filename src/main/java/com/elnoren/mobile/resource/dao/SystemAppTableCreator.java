/*
 * Supplies a table name and its column lists through the three getters. The class holds no rows
 * and runs no SQL itself.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the system apps SystemAppResourceDao keeps. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class SystemAppTableCreator extends BaseTable {

    public static final String TABLE_NAME = "tb_res_system_app";

    public static final String[] COLUMNS = {"user_id", "cata_id", "key", "folder_id", "content", "res_order"};

    /**
     * folder_id and res_order are the integer columns, and the other four are text.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer", " text", " integer"};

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
