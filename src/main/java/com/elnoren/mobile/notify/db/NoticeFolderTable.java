/*
 * Declares the list_noticefolder schema: seven folder columns with parallel type strings, exposed
 * through the overridden getters. Like list_noticeinfo it carries a puid owner column, and it
 * shares the folderId column name with that table.
 */
package com.elnoren.mobile.notify.db;

import com.elnoren.core.db.BaseTable;

public class NoticeFolderTable extends BaseTable {

    public static final String TABLE_NAME = "list_noticefolder";

    public static final String COL_PUID = "puid";
    public static final String COL_FOLDER_ID = "folderId";
    public static final String COL_CREATER_PUID = "createrPuid";
    public static final String COL_FOLDER_TOP = "folderTop";
    public static final String COL_FOLDER_NAME = "folderName";
    public static final String COL_NOTICE_COUNT = "noticeCount";
    public static final String COL_FOLDER_ORDER = "folderOrder";

    public static final String[] COLUMNS = new String[]{COL_PUID, COL_FOLDER_ID,
            COL_CREATER_PUID, COL_FOLDER_TOP, COL_FOLDER_NAME, COL_NOTICE_COUNT, COL_FOLDER_ORDER};

    /**
     * Parallel to COLUMNS; folderName at index 4 is the only text column.
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " integer",
            " integer", " integer", " text", " integer", " integer"};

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
    public String[] getExtraColumns() {
        return null;
    }
}
