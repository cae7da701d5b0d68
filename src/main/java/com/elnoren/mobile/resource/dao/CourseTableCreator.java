/*
 * Supplies a table name and its column lists through the three getters. The class holds no rows
 * and runs no SQL itself.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the course resources CourseResourceDao keeps. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class CourseTableCreator extends BaseTable {

    public static final String TABLE_NAME = "tb_res_course";

    public static final String[] COLUMNS = {"user_id", "cata_id", "key", "cfid", "content", "sn", "top_sign"};

    /**
     * cfid, sn and top_sign are the integer columns, and the other four are text.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer", " text", " integer", " integer"};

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
