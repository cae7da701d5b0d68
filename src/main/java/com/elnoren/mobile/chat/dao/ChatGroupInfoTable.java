/*
 * Schema of the ChatGroupInfo table: a text id, a text members value and an integer member count.
 * It is given to BaseTable through its overrides, with no indexes.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

public class ChatGroupInfoTable extends BaseTable {
    public static final String TABLE_NAME = "ChatGroupInfo";
    public static final String ID_COLUMN = "id";
    /**
     * Stored as one text value, so any member list must be encoded into a single string by the
     * code that writes it.
     */
    public static final String MEMBERS_COLUMN = "members";
    public static final String MEMBERS_SIZE_COLUMN = "members_size";

    public static final String COLUMNS[] = new String[]{
            ID_COLUMN,
            MEMBERS_COLUMN,
            MEMBERS_SIZE_COLUMN
    };

    /**
     * Pairs by position with COLUMNS: id and members are text, and members_size is an integer.
     */
    public static final String COLUMN_TYPES[] = new String[]{
            " text",
            " text",
            " integer"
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
     * No indexes are declared for this table.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
