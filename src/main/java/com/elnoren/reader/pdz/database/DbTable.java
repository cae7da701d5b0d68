package com.elnoren.reader.pdz.database;

import com.elnoren.core.dao.BaseTable;

/**
 * A table of the reader's databases: its name, parallel column names and types, and the index
 * statements run after it is created (null for none). DbTableManager creates and upgrades it.
 */
public abstract class DbTable extends BaseTable {

    @Override
    public abstract String[] getColumnNames();

    @Override
    public abstract String[] getColumnTypes();

    public abstract String[] getIndexSql();

    @Override
    public String[] getExtraSql() {
        return getIndexSql();
    }
}
