package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the per-account resource library (collections) that ResourceDao reads and writes; _flag marks rows not yet synced (negative = deleted). COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceTable extends BaseTable {

    public static final String TABLE_NAME = "resource";

    public static final String[] COLUMNS = {"owner", "unitId", "cataId", "cataName", "key", "folderId", "content", "resOrder", "topSign", "_flag"};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " integer", " text", " integer", " integer", " integer"};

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
