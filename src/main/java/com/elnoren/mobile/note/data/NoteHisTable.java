/*
 * Describes the note_his table by extending Note2Table: it uses the same column constants with
 * THREAD_INFO inserted between RELATION_ID and TAG, giving 25 columns and 25 types. It inherits
 * Note2Table's null index columns and its onUpgrade that returns false.
 */
package com.elnoren.mobile.note.data;

public class NoteHisTable extends Note2Table {
    public static final String HISTORY_TABLE_NAME = "note_his";

    public static final String THREAD_INFO =  "thread_info";

    public static final String[] HISTORY_COLUMNS = new String[]{ID,
            TITLE, LOCAL_ID, NOTEBOOK_LOCAL_ID,
            CONTENT,
            VERSION_CODE,
            EDIT_STATUS,
            STICK,
            TYPE,
            USER_ID,
            CREATE_TIME,
            UPDATE_TIME, QUOTE_INFO, TRANS_INFO,
            ATTACHMENT, SORT, PICTURE_UPLOADED, TEMP_ATTACHMENT, RELATION_ID, THREAD_INFO,  TAG, EDITOR_DATA_ID, IS_RTF, ACTION, IS_NORMAL_SAVE};
    /**
     * Index 19 pairs THREAD_INFO with " text"; every later entry sits one place after its
     * Note2Table position.
     */
    public static final String[] HISTORY_COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text"
            , " text",
            " integer",
            " integer", " integer",
            " integer",
            " text",
            " integer",
            " integer", " text", " text", " text", " text", " integer", " text", " text", " text", " text", " text", " integer", " integer", " integer"};

    @Override
    public String[] getColumns() {
        return HISTORY_COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return HISTORY_COLUMN_TYPES;
    }

    /**
     * The static TABLE_NAME inherited from Note2Table still reads "note2", so only this method
     * gives note_his.
     */
    @Override
    public String getTableName() {
        return HISTORY_TABLE_NAME;
    }
}
