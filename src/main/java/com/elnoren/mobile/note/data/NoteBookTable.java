/*
 * Describes the older note_book table, whose 17 columns are repeated in the same order as the
 * first 17 of NoteBook2Table, and holds its upgrade steps. onUpgrade picks its path by oldVersion:
 * below 25 it drops and recreates the table and returns at once; from 39 to 41 it resets OPEN and
 * FRIENDS_GROUP_ID; below 65 it moves every row into note_book2 and empties this table. Only the
 * first path returns true.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class NoteBookTable extends BaseTable {
    public static final String TABLE_NAME = "note_book";

    public static final String ID = "id";
    public static final String LOCAL_ID = "local_id";
    public static final String P_CID = "p_cid";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String INTRODUCE = "introduce";
    public static final String VERSION_CODE = "version_code";
    public static final String EDIT_STATUS = "edit_status";
    public static final String OPEN = "open";
    public static final String FRIENDS_GROUP_ID = "friends_groupid";
    public static final String STICK = "stick";
    public static final String SORT = "sort";
    public static final String CIRCLE_GROUP_IDS = "circle_groupids";
    public static final String GROUP_INFOS = "group_infos";
    public static final String LEVEL = "level";
    public static final String CREATE_TIME = "create_time";
    public static final String UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{ID,
            LOCAL_ID, P_CID,
            NAME, INTRODUCE,
            FRIENDS_GROUP_ID,
            CIRCLE_GROUP_IDS,
            GROUP_INFOS,
            VERSION_CODE,
            EDIT_STATUS, OPEN,
            STICK,
            USER_ID,
            SORT,
            LEVEL, CREATE_TIME,
            UPDATE_TIME};
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text", " text", " text", " text",
            " text",
            " text", " text", " integer",
            " integer",
            " integer",
            " integer",
            " text", " text",
            " integer", " integer",
            " integer"
    };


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

        // Returning here skips every check below, so a database older than 25 is rebuilt but never
        // copied into note_book2.
        if (oldVersion < 25) {
            DbTableManager.dropTable(db, getTableName());
            DbTableManager.createTable(db, this, getTableName());
            return true;
        } else if (oldVersion > 38 && oldVersion < 42) {
            ContentValues values = new ContentValues();
            values.put(OPEN, 0);
            values.put(FRIENDS_GROUP_ID, "");
            if (!(db instanceof SQLiteDatabase)) {
                // SQLite matches column names without regard to case, so FRIENDS_GROUPID refers to
                // the friends_groupid column; only rows where it is not null get OPEN 0 and an
                // empty string.
                db.update(TABLE_NAME, values, "FRIENDS_GROUPID is not null", null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, "FRIENDS_GROUPID is not null", null);
            }

        }

        // Separate from the if/else-if above: any oldVersion from 25 to 64 reaches it, including
        // one already handled by the 39 to 41 branch.
        if (oldVersion < 65) {
            // The copy runs on the upgrade thread, so onUpgrade returns only after the data has moved.
            new Runnable() {
                @Override
                public void run() {
                    if (!(db instanceof SQLiteDatabase)) {
                        // Empties note_book2 first, so after the copy it holds only rows that came
                        // from note_book.
                        db.delete(NoteBook2Table.TABLE_NAME, null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteBook2Table.TABLE_NAME, null, null);
                    }

                    // Column names come from DbTableManager.getColumnNames on the live database
                    // for note_book, not from the COLUMNS constant.
                    String[] commonColumns = DbTableManager.getColumnNames(db, TABLE_NAME);
                    DbTableManager.copyTableData(db, NoteBook2Table.TABLE_NAME, NoteBookTable.this.getTableName(), commonColumns, NoteBook2Table.COLUMNS);

                    // Runs only after copyTableData returns; deleting earlier would leave no rows
                    // to copy.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(NoteBookTable.this.getTableName(), null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteBookTable.this.getTableName(), null, null);
                    }
                }
            }.run();
        }

        // Reached by every path except the drop and recreate, including after a copy.
        return false;
    }
}
