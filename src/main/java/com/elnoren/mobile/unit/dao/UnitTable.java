/*
 * Describes the "unit" table to BaseTable. It has four text columns (unit id, name, logo and the
 * whole unit as a JSON string) and no indexes.
 */
package com.elnoren.mobile.unit.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Table of the units (schools and organisations) the user's accounts belong to.
 */
public final class UnitTable extends BaseTable {

    public static final String UNIT_TABLE = "unit";

    public static final String UNIT_ID = "unitID";
    public static final String NAME = "name";
    public static final String LOGO = "logo";
    public static final String JSON_STRING = "jsonString";

    public static final String[] COLUMN_NAMES = {UNIT_ID, NAME, LOGO, JSON_STRING};

    /**
     * Types pair with COLUMN_NAMES by index, so a new column must be added to both arrays at the
     * same position.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text"};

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
        return UNIT_TABLE;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
