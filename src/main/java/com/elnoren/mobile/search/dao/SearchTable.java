/*
 * Describes the search_history table to BaseTable: its name, its four columns and their SQL types.
 */
package com.elnoren.mobile.search.dao;

import com.elnoren.core.db.BaseTable;

/**
 * The search history table of the main database, with the columns HistoryDatabase reads and writes.
 */
public final class SearchTable extends BaseTable {

    public static final String TABLE_NAME = "search_history";

    public static final String KEYWORD = "keyword";
    public static final String COUNT = "count";
    public static final String SEARCH_TIME = "searchTime";
    public static final String TYPE = "type";

    public static final String[] COLUMN_NAMES = {KEYWORD, COUNT, SEARCH_TIME, TYPE};

    /**
     * The types match COLUMN_NAMES index by index, so keyword is text and count, searchTime and
     * type are integers; a new column needs an entry at the same position in both arrays.
     */
    public static final String[] COLUMN_TYPES = {" text", " integer", " integer", " integer"};

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
