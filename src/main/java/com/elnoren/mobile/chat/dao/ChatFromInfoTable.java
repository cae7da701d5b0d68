/*
 * Schema description of the ChatFromInfo table, supplied to BaseTable through four overrides.
 * COLUMNS and COLUMN_TYPES line up by position, and no indexes are declared.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

public class ChatFromInfoTable extends BaseTable {
    public static final String TABLE_NAME = "ChatFromInfo";
    public static final String MY_PUID_COLUMN = "mypuid";
    public static final String UID_COLUMN = "uid";
    public static final String PUID_COLUMN = "puid";
    public static final String TYPE_COLUMN = "type";
    public static final String DATA_INFO_COLUMN = "data_info";

    /**
     * Entry i here goes with entry i in COLUMN_TYPES; both arrays must change together.
     */
    public static final String COLUMNS[] = new String[]{
            MY_PUID_COLUMN,
            UID_COLUMN,
            PUID_COLUMN,
            TYPE_COLUMN,
            DATA_INFO_COLUMN,
    };

    /**
     * Each type string starts with a space; type is the only integer column, and the rest are
     * text.
     */
    public static final String COLUMN_TYPES[] = new String[]{
            " text",
            " text",
            " text",
            " integer",
            " text",
    };

    @Override
    public String[] getColumns() {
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

    /**
     * null means this table asks for no extra indexes.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
