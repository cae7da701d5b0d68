package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the sort order an account chose per resource folder. No present DAO reads it yet. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceSortTable extends BaseTable {

    public static final String TABLE_NAME = "resource_sort";

    public static final String[] COLUMNS = {"owner", "folderId", "sortType"};

    public static final String[] COLUMN_TYPES = {" text", " integer", " integer"};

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
