package com.elnoren.dao.table;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.reader.pdz.bookdata.DbConstants;

/**
 * The shelf database's t_shelf table as ShelfDbHelper creates it: the columns of
 * DbConstants.ShelfTable, which the shelf providers and SqliteShelfDao read and write.
 */
public class ShelfTable extends BaseTable {

    public static final String TABLE_NAME = DbConstants.ShelfTable.TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return DbConstants.ShelfTable.COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return DbConstants.ShelfTable.COLUMN_TYPES;
    }
}
