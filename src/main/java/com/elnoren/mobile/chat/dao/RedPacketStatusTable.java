/*
 * Schema of the RedPacketStatus table used by RedPacketStatusDao, with a text puid, a text id and
 * an integer status per row. The names and types are paired by position and given to BaseTable,
 * with no indexes.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

public class RedPacketStatusTable extends BaseTable {

    public static final String TABLE_NAME = "RedPacketStatus";
    /**
     * The account column that RedPacketStatusDao places first in its where clause.
     */
    public static final String PUID_COLUMN = "puid";
    public static final String ID_COLUMN = "id";
    public static final String STATUS_COLUMN = "status";


    /**
     * Order must match COLUMN_TYPES: puid and id are text, and status is an integer.
     */
    public static final String COLUMNS[] = new String[]{
            PUID_COLUMN,
            ID_COLUMN,
            STATUS_COLUMN
    };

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
     * No index is declared, even though lookups filter on puid and id.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
