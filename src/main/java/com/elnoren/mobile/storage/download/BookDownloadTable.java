/*
 * Describes the bookDownloadAssist table for BaseTable: four text columns named by the static
 * strings that BookDownloadDao uses in its queries and ContentValues.
 */
package com.elnoren.mobile.storage.download;

import com.elnoren.core.db.BaseTable;

public class BookDownloadTable extends BaseTable {

    public static String tableName = "bookDownloadAssist";

    public static String dxNumberColumn = "dxNumber";
    public static String unitIdColumn = "unitId";
    public static String ssidColumn = "ssid";
    public static String dataColumn = "d";

    /**
     * columnNames and columnTypes share the same order and length, giving one type per column.
     */
    public static final String[] columnNames = new String[]{
            dxNumberColumn,
            unitIdColumn,
            ssidColumn,
            dataColumn,
    };

    public static final String[] columnTypes = new String[]{
            " text",
            " text",
            " text",
            " text",
    };

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    /**
     * Returning null declares no primary key, so the table definition itself does not keep ssid
     * unique.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }


}
