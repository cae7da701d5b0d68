package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates, upgrades, copies and drops tables from their BaseTable schemas. A null table name
 * means the schema's own getTableName(). Names are quoted as identifiers; the one value these
 * statements look up (a table name in sqlite_master) is passed as a parameter.
 */
public class DbTableManager {

    /** Creates the table unless it exists, with its indexes and extra statements. */
    public static void createTable(SQLiteDatabase db, BaseTable table, String tableName) {
        String name = nameOf(table, tableName);
        // The schema has to override getColumns or getColumnNames; with both left at null,
        // columns.length throws NullPointerException.
        String[] columns = table.getColumns();
        String[] types = table.getColumnTypes();
        String[] defaults = table.getColumnDefaults();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            // Shorter type or default arrays are tolerated: with columns {"id", "title"} and types
            // {" integer"}, the result is "id" integer, "title" with no type.
            sql.append(columnDefinition(columns[i], types, defaults, i));
        }
        // Definitions from these four lists are appended raw and unquoted, in this order, each
        // after a comma, e.g. ", UNIQUE (title)".
        for (String[] extra : new String[][]{table.getExtraColumns(), table.getExtraDefinitions(),
                table.getConstraints(), table.getForeignKeys()}) {
            if (extra != null) {
                for (String definition : extra) {
                    sql.append(", ").append(definition);
                }
            }
        }
        String[] primaryKeys = table.getPrimaryKeys();
        // With primary keys {"a", "b"}, the clause ', PRIMARY KEY ("a", "b")' comes after every
        // other definition.
        if (primaryKeys != null && primaryKeys.length > 0) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < primaryKeys.length; i++) {
                sql.append(i > 0 ? ", " : "").append(quote(primaryKeys[i]));
            }
            sql.append(")");
        }
        sql.append(")");
        // Because of IF NOT EXISTS, a stored table with an older layout is left unchanged; it gets
        // its missing columns only through addNewColumns.
        db.execSQL(sql.toString());

        for (String[] indexColumns : new String[][]{table.getIndexColumns(), table.getIndexes()}) {
            if (indexColumns != null) {
                for (String column : indexColumns) {
                    // Each index is named idx_<table>_<column>, e.g. table books with column title
                    // gives "idx_books_title"; IF NOT EXISTS makes a rerun skip indexes already
                    // present.
                    db.execSQL("CREATE INDEX IF NOT EXISTS " + quote("idx_" + name + "_" + column)
                            + " ON " + quote(name) + " (" + quote(column) + ")");
                }
            }
        }
        // These statements run on every createTable call, including when the table already
        // existed.
        for (String[] statements : new String[][]{table.getExtraSql(), table.getExtraStatements()}) {
            if (statements != null) {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
            }
        }
    }

    /** Creates the table when it is missing, otherwise adds the columns it lacks. */
    public static void ensureTable(SQLiteDatabase db, BaseTable table, String tableName) {
        String name = nameOf(table, tableName);
        // The resolved name is passed on, so createTable and addNewColumns keep using it instead
        // of falling back to getTableName().
        if (tableExists(db, name)) {
            addNewColumns(db, table, name);
        } else {
            createTable(db, table, name);
        }
    }

    public static void register(SQLiteDatabase db, BaseTable table, String tableName) {
        ensureTable(db, table, tableName);
    }

    public static void upgradeTable(SQLiteDatabase db, BaseTable table, String tableName) {
        ensureTable(db, table, tableName);
    }

    /** Adds, with ALTER TABLE, each schema column the stored table lacks. */
    public static void addNewColumns(SQLiteDatabase db, BaseTable table, String tableName) {
        String name = nameOf(table, tableName);
        List<String> existing = new ArrayList<>();
        // Names are lowercased on both sides, so a stored "Title" counts as the schema's "title",
        // matching SQLite's case-insensitive column names.
        for (String column : getColumnNames(db, name)) {
            existing.add(column.toLowerCase());
        }
        String[] columns = table.getColumns();
        String[] types = table.getColumnTypes();
        String[] defaults = table.getColumnDefaults();
        for (int i = 0; i < columns.length; i++) {
            if (!existing.contains(columns[i].toLowerCase())) {
                // SQLite's ADD COLUMN appends at the end and rejects PRIMARY KEY or UNIQUE
                // columns, so such a default fragment raises SQLException, which BaseTable.upgrade
                // catches.
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + columnDefinition(columns[i], types, defaults, i));
            }
        }
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(tableName));
    }

    public static void dropTable(SQLiteDatabase db, BaseTable table, String tableName) {
        dropTable(db, nameOf(table, tableName));
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // SELECT 1 yields a row only when a table of that name exists, so moveToFirst alone gives
        // the answer.
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static boolean hasTable(SQLiteDatabase db, String tableName) {
        return tableExists(db, tableName);
    }

    /** The stored table's column names, in order; empty when the table does not exist. */
    public static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            List<String> names = new ArrayList<>();
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
            return names.toArray(new String[0]);
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies every row of fromTable into toTable, for the columns both lists name (fromColumns:
     * the source's, toColumns: the target's); other target columns keep their defaults.
     */
    public static void copyTableData(SQLiteDatabase db, String toTable, String fromTable, String[] fromColumns,
                                     String[] toColumns) {
        List<String> targets = new ArrayList<>();
        for (String column : toColumns) {
            targets.add(column.toLowerCase());
        }
        StringBuilder columns = new StringBuilder();
        for (String column : fromColumns) {
            // Source columns that toColumns does not name are dropped: from {id, Title, old} to
            // {id, title, new} gives "id", "Title", and that one list serves both the INSERT and
            // the SELECT.
            if (targets.contains(column.toLowerCase())) {
                columns.append(columns.length() > 0 ? ", " : "").append(quote(column));
            }
        }
        if (columns.length() == 0) {
            // When the tables share no column, nothing is copied instead of running an INSERT with
            // an empty column list.
            return;
        }
        db.execSQL("INSERT INTO " + quote(toTable) + " (" + columns + ") SELECT " + columns + " FROM " + quote(fromTable));
    }

    private static String nameOf(BaseTable table, String tableName) {
        return tableName != null ? tableName : table.getTableName();
    }

    private static String columnDefinition(String column, String[] types, String[] defaults, int i) {
        // Types carry their own leading space, so they are appended directly after the quoted
        // name.
        String definition = quote(column) + (types != null && i < types.length ? types[i] : "");
        if (defaults != null && i < defaults.length && defaults[i] != null) {
            definition += defaults[i];
        }
        return definition;
    }

    private static String quote(String identifier) {
        // Embedded quotes are doubled so the name stays a single identifier: a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
