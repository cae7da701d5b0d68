package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of resource open records of an account. No present DAO reads it yet. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceRecordTable extends BaseTable {

    public static final String TABLE_NAME = "resource_record";

    public static final String[] COLUMNS = {"owner", "cataId", "key", "content", "updateTime"};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " integer"};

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
