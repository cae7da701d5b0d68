package com.elnoren.dao.table;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.reader.pdz.bookdata.DbConstants;

/**
 * The shelf database's t_classifys table as ShelfDbHelper creates it: the columns of
 * DbConstants.ClassifyTable, which the shelf providers and SqliteShelfDao read and write.
 */
public class ClassifyTable extends BaseTable {

    public static final String TABLE_NAME = DbConstants.ClassifyTable.TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return DbConstants.ClassifyTable.COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return DbConstants.ClassifyTable.COLUMN_TYPES;
    }
}
