/*
 * Describes the older note table, whose 16 columns are the first 16 of Note2Table in the same
 * order and with the same types, and holds its upgrade steps. Below version 25, onUpgrade drops
 * and recreates the table and returns true. From 25 to 64 it moves every row into note2, empties
 * this table and returns false. From 65 up it does nothing.
 */
package com.elnoren.mobile.note.data;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class NoteTable extends BaseTable {
    public static final String TABLE_NAME = "note";

    public static final String ID = "id";
    public static final String LOCAL_ID = "local_id";
    public static final String USER_ID = "user_id";
    public static final String NOTEBOOK_LOCAL_ID = "notebook_local_id";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "create_time";
    public static final String TITLE = "title";
    public static final String VERSION_CODE = "version_code";
    public static final String STICK = "stick";
    public static final String TYPE = "type";
    public static final String EDIT_STATUS = "edit_status";
    public static final String UPDATE_TIME = "update_time";
    public static final String QUOTE_INFO = "quoteInfo";
    public static final String TRANS_INFO = "transInfo";
    public static final String ATTACHMENT = "attachment";
    public static final String SORT = "sort";
    /**
     * Must stay the same length and order as COLUMN_TYPES; for example, index 9 pairs USER_ID with
     * " text" and index 10 pairs CREATE_TIME with " integer".
     */
    public static final String[] COLUMNS = new String[]{ID,
            TITLE, LOCAL_ID, NOTEBOOK_LOCAL_ID,
            CONTENT,
            VERSION_CODE,
            EDIT_STATUS,
            STICK,
            TYPE,
            USER_ID,
            CREATE_TIME,
            UPDATE_TIME, QUOTE_INFO, TRANS_INFO,
            ATTACHMENT, SORT};
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text", " text",
            " integer",
            " integer", " integer",
            " integer",
            " text",
            " integer",
            " integer", " text", " text", " text", " text"};

    @Override
    public String[] getColumns() {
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

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 25) {
            DbTableManager.dropTable(db, getTableName());
            DbTableManager.createTable(db, this, getTableName());
            return true;
        } else if (oldVersion < 65) {
            // The copy runs on the upgrading thread, so Note2Table is
            // filled when onUpgrade returns.
            new Runnable() {
                @Override
                public void run() {
                    if (!(db instanceof SQLiteDatabase)) {
                        // Empties note2 before the copy, so rows already there are replaced rather
                        // than added to.
                        db.delete(Note2Table.TABLE_NAME, null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, Note2Table.TABLE_NAME, null, null);
                    }

                    // Column names come from DbTableManager.getColumnNames on the live database
                    // for the note table, not from COLUMNS, and are passed with Note2Table.COLUMNS
                    // to the copy.
                    String[] commonColumns = DbTableManager.getColumnNames(db, TABLE_NAME);
                    DbTableManager.copyTableData(db, Note2Table.TABLE_NAME, NoteTable.this.getTableName(), commonColumns, Note2Table.COLUMNS);

                    if (!(db instanceof SQLiteDatabase)) {
                        // Runs only after the copy returns, since deleting earlier would leave no
                        // rows to copy; the note table stays in place but empty.
                        db.delete(NoteTable.this.getTableName(), null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteTable.this.getTableName(), null, null);
                    }
                }
            }.run();
        }


        // Also reached after the copy, so only the rebuild path reports true.
        return false;
    }
}
