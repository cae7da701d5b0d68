package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the resource library folders of an account. No present DAO reads it yet. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceFolderTable extends BaseTable {

    public static final String TABLE_NAME = "resource_folder";

    public static final String[] COLUMNS = {"owner", "folderId", "parentId", "name", "content", "resOrder", "_flag"};

    public static final String[] COLUMN_TYPES = {" text", " integer", " integer", " text", " text", " integer", " integer"};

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
