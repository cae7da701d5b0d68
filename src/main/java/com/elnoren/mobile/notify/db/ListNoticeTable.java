/*
 * Declares the list_noticeinfo schema that ListNoticeDao works on: the table name, 20 column names
 * and 20 parallel type strings, each handed out by an overridden getter. The puid column records
 * which account a row belongs to, and the DAO adds it to every read and write. send_sign separates
 * sent (0) from received (1) rows, top and id drive list ordering and paging, and folderId groups
 * notices for the folder view.
 */
package com.elnoren.mobile.notify.db;

import com.elnoren.core.db.BaseTable;

/**
 * 类描述:通知列表信息表
 */

public class ListNoticeTable extends BaseTable {

    public static final String TABLE_NAME = "list_noticeinfo";

    public static final String COL_PUID = "puid";
    public static final String COL_ID = "id";
    public static final String COL_LOGO = "logo";
    public static final String COL_TITLE = "title";
    public static final String COL_CONTENT = "content";
    public static final String COL_CREATER_PUID = "createrPuid";
    public static final String COL_INSERT_TIME = "insertTime";
    public static final String COL_CREATER_NAME = "createrName";
    public static final String COL_TO_NAMES = "toNames";
    public static final String COL_SOURCE_TYPE = "sourceType";
    public static final String COL_ID_CODE = "idCode";
    public static final String COL_SEND_SIGN = "send_sign";
    public static final String COL_TOP = "top";
    public static final String COL_COUNT_ALL = "count_all";
    public static final String COL_COUNT_READ = "count_read";
    public static final String COL_IS_READ = "isread";
    public static final String COL_FOLDER_ID = "folderId";
    public static final String COL_LETTER_MODE = "letterMode";
    public static final String COL_RECEIVER_ARRAY = "receiverArray";
    public static final String COL_TOCC = "tocc";//抄送

    /**
     * These names must match what ListNoticeDao reads and writes; its mapper reads every column
     * except puid.
     */
    public static final String[] COLUMNS = new String[]{COL_PUID, COL_ID, COL_LOGO,
            COL_TITLE, COL_CONTENT, COL_CREATER_PUID, COL_INSERT_TIME, COL_CREATER_NAME, COL_TO_NAMES,
            COL_SOURCE_TYPE, COL_ID_CODE, COL_SEND_SIGN, COL_TOP, COL_COUNT_ALL, COL_COUNT_READ,
            COL_IS_READ, COL_FOLDER_ID, COL_LETTER_MODE, COL_RECEIVER_ARRAY, COL_TOCC};

    /**
     * Matched to COLUMNS by index, so both arrays change together. For example, index 0 gives puid
     * integer, index 11 gives send_sign integer and index 17 gives letterMode text.
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " integer", " text",
            " text", " text", " integer", " integer", " text", " text",
            " integer", " text", " integer", " integer", " integer", " integer",
            " integer", " integer", " text", " text", " text"};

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
