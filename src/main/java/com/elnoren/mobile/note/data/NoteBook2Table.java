/*
 * Describes the note_book2 table through the BaseTable overrides: its name, 23 column names with a
 * parallel array of SQL types, and no index columns. The first 17 columns match
 * NoteBookTable.COLUMNS in the same order, and NoteBookTable's upgrade copies its rows in here;
 * the last six are extra. onUpgrade brings a database older than version 151 up by adding columns
 * and then setting OPERABLE and DISPLAYABLE to 1 on every existing row.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class NoteBook2Table extends BaseTable {
    public static final String TABLE_NAME = "note_book2";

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

    public static final String USERS_GROUP_ID = "usersGroupId";
    public static final String DEPT_IDS =  "deptIds";
    public static final String TAG =  "tag";
    public static final String CAN_SYNC =  "canSync";
    public static final String OPERABLE = "operable";
    public static final String DISPLAYABLE = "displayable";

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
            UPDATE_TIME, USERS_GROUP_ID,
            DEPT_IDS, TAG, CAN_SYNC, OPERABLE, DISPLAYABLE};
    /**
     * Read by position against COLUMNS: for example, index 13 gives SORT " text", and the last
     * three, CAN_SYNC, OPERABLE and DISPLAYABLE, are all " integer".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text", " text", " text", " text",
            " text",
            " text", " text", " integer",
            " integer",
            " integer",
            " integer",
            " text", " text",
            " integer", " integer",
            " integer", " text", " text", " text", " integer", " integer", " integer"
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

        // Example: oldVersion 150 runs this block and returns true; oldVersion 151 or above skips
        // it and returns false with no change.
        if (oldVersion < 151) {
            // Must run before the update: the update names OPERABLE and DISPLAYABLE, and SQLite
            // rejects an update of a column the table lacks.
            DbTableManager.addNewColumns(db, this, getTableName());
            ContentValues values = new ContentValues();
            values.put(OPERABLE, 1);
            values.put(DISPLAYABLE, 1);

            // With a non-null db the instanceof test is true, so the update goes through
            // NBSSQLiteInstrumentation.update with the same arguments. A null where clause matches
            // every row, so all rows stored before the upgrade get 1 in both columns.
            if (!(db instanceof SQLiteDatabase)) {
                db.update(TABLE_NAME, values, null, null);
            } else {
                NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, null, null);
            }
            return true;
        }
        return false;
    }
}
