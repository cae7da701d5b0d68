package com.elnoren.dao.table;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.reader.pdz.bookdata.DbConstants;

/**
 * The shelf database's t_books table as ShelfDbHelper creates it: the columns of
 * DbConstants.BooksTable, which the shelf providers and SqliteShelfDao read and write.
 */
public class BookTable extends BaseTable {

    public static final String TABLE_NAME = DbConstants.BooksTable.TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return DbConstants.BooksTable.COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return DbConstants.BooksTable.COLUMN_TYPES;
    }
}
