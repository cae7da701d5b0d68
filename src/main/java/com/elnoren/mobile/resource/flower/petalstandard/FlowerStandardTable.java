/*
 * Declares the flower_standard table's name, column names and SQL types for BaseTable.
 * PetalStandardDao passes this schema to DbTableManager.ensureTable. The order of COLUMNS also
 * fixes the positions PetalStandardDao reads from its cursor.
 */
package com.elnoren.mobile.resource.flower.petalstandard;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of the petal standard rows PetalStandardDao keeps in the main database. COLUMN_TYPES is
 * index-aligned with COLUMNS.
 */
public class FlowerStandardTable extends BaseTable {

    public static final String TABLE_NAME = "flower_standard";

    public static final String FLOWER_TYPE = "flowerType";
    public static final String PETALS = "petals";
    public static final String SVALUE = "svalue";
    public static final String EVALUE = "evalue";
    public static final String PERCENTAGE = "percentage";
    public static final String STAGE = "stage";

    /**
     * Used as the query projection, so reordering it shifts every cursor index in
     * queryByFlowerType.
     */
    public static final String[] COLUMNS = {FLOWER_TYPE, PETALS, SVALUE, EVALUE, PERCENTAGE, STAGE};

    /**
     * Entry i is the SQL type of COLUMNS[i]; the two arrays must change together and keep the same
     * length.
     */
    public static final String[] COLUMN_TYPES = {" integer", " integer", " real", " real", " real", " integer"};

    @Override
    public String[] getColumnNames() {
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
}
