package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the resources pinned to the home tab, which HomeResourceDao2 reads and writes. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceTopTable extends BaseTable {

    public static final String TABLE_NAME = "homeResource";

    public static final String[] COLUMNS = {"owner", "unitId", "cataId", "cataName", "key", "content", "resOrder", "topSign"};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text", " integer", " integer"};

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
