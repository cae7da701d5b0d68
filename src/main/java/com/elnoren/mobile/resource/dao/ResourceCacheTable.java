package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of cached resource contents, one row per owner, cataId and key. No present DAO reads it yet. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceCacheTable extends BaseTable {

    public static final String TABLE_NAME = "resource_cache";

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
