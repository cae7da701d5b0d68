package com.elnoren.dao.table;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.reader.pdz.bookdata.DbConstants;

/**
 * The shelf database's t_recent table as ShelfDbHelper creates it: the columns of
 * DbConstants.RecentTable, which the shelf providers and SqliteShelfDao read and write.
 */
public class RecentTable extends BaseTable {

    public static final String TABLE_NAME = DbConstants.RecentTable.TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return DbConstants.RecentTable.COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return DbConstants.RecentTable.COLUMN_TYPES;
    }
}
