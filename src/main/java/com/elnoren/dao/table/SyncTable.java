package com.elnoren.dao.table;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.reader.pdz.bookdata.DbConstants;

/**
 * The shelf database's tb_book_sync table as ShelfDbHelper creates it: the columns of
 * DbConstants.BookSyncTable, which the shelf providers and SqliteShelfDao read and write.
 */
public class SyncTable extends BaseTable {

    public static final String TABLE_NAME = DbConstants.BookSyncTable.TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return DbConstants.BookSyncTable.COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return DbConstants.BookSyncTable.COLUMN_TYPES;
    }
}
