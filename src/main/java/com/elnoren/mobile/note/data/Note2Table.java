/*
 * Describes the note2 table through the BaseTable overrides: its name, 24 column names and a
 * parallel array of SQL types, no index columns, and an onUpgrade that changes nothing. The two
 * arrays are read by position, so the name at index i takes the type at index i. NoteTable's
 * upgrade copies its rows into this table, and NoteHisTable reuses these column constants for its
 * own table.
 */
package com.elnoren.mobile.note.data;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;

public class Note2Table extends BaseTable {
    public static final String TABLE_NAME = "note2";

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
    public static final String PICTURE_UPLOADED = "picture_uploaded";
    public static final String SORT = "sort";
    public static final String TEMP_ATTACHMENT = "temp_attachment";
    public static final String RELATION_ID = "relation_id";
    public static final String TAG = "tag";
    public static final String EDITOR_DATA_ID = "editor_data_id";
    public static final String IS_RTF = "is_rtf";
    public static final String ACTION = "action";
    public static final String IS_NORMAL_SAVE = "is_normal_save";

    /**
     * Must stay the same length and order as COLUMN_TYPES; the first 16 names repeat
     * NoteTable.COLUMNS in the same order, and eight more follow them.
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
            ATTACHMENT, SORT, PICTURE_UPLOADED, TEMP_ATTACHMENT, RELATION_ID, TAG, EDITOR_DATA_ID, IS_RTF, ACTION, IS_NORMAL_SAVE};
    /**
     * Each type keeps its own leading space. Example: index 15 pairs SORT with " text" and index
     * 16 pairs PICTURE_UPLOADED with " integer". A new column needs an entry in both arrays at the
     * same position.
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text", " text",
            " integer",
            " integer", " integer",
            " integer",
            " text",
            " integer",
            " integer", " text", " text", " text", " text", " integer", " text", " text", " text", " text", " integer", " integer", " integer"};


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
        return false;
    }
}
