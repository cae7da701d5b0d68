package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the recently used resources (ResourceLog) that ResourceLogDao keeps in tb_resource_log and, under another name, tb_new_resource_log. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class ResourceTableCreator extends BaseTable {

    public static final String TABLE_NAME = "tb_resource_log";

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
