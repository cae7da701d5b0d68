package com.elnoren.core.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table's schema: name, columns and their types (parallel arrays, each type with its leading
 * space, e.g. " text"), and optional parts DbTableManager adds when it creates the table. The
 * optional parts default to none.
 */
public abstract class BaseTable {

    public abstract String getTableName();

    public String[] getColumns() {
        return getColumnNames();
    }

    public String[] getColumnNames() {
        return null;
    }

    public abstract String[] getColumnTypes();

    /** Per column, a fragment appended after the type, e.g. " DEFAULT 0". */
    public String[] getColumnDefaults() {
        return null;
    }

    /** Definitions appended inside CREATE TABLE after the columns (constraints, keys). */
    public String[] getExtraColumns() {
        return null;
    }

    public String[] getExtraDefinitions() {
        return null;
    }

    public String[] getConstraints() {
        return null;
    }

    public String[] getForeignKeys() {
        return null;
    }

    /** Columns of a PRIMARY KEY clause. */
    public String[] getPrimaryKeys() {
        return null;
    }

    /** Columns that each get an index. */
    public String[] getIndexColumns() {
        return null;
    }

    public String[] getIndexes() {
        return null;
    }

    /** Statements run after the table is created. */
    public String[] getExtraSql() {
        return null;
    }

    public String[] getExtraStatements() {
        return null;
    }

    /**
     * The table's own upgrade step. Returns true when it rebuilt the table itself, so nothing more
     * is done; false lets the caller add the columns the old table lacks.
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    /**
     * Upgrades an existing table: the table's own step, then the missing columns. Returns false
     * when the upgrade failed (an SQL error), so the caller drops the table.
     */
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (!onUpgrade(db, oldVersion, newVersion)) {
                DbTableManager.addNewColumns(db, this, getTableName());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
