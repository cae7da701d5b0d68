package com.elnoren.mobile.resource.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the subject resources SubjectResourceDao keeps. COLUMN_TYPES is index-aligned with COLUMNS.
 */
public class SubjectTableCreator extends BaseTable {

    public static final String TABLE_NAME = "tb_res_subject";

    public static final String[] COLUMNS = {"user_id", "cata_id", "key", "cfid", "content", "sn", "topsign"};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer", " text", " integer", " integer"};

    /** The columns SubjectResourceDao reads back. */
    public static final String[] PROJECTION = COLUMNS;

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
