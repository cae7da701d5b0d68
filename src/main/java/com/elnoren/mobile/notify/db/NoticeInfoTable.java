/*
 * Declares the noticeinfo schema: a table name, 21 column names and 21 type strings matched by
 * index, returned by the overridden getters. It holds the fuller notice fields, such as images,
 * attachment, tag and reply, next to the counters and flags also found in list_noticeinfo. It has
 * no puid column, so its rows are not marked with an owning account.
 */
package com.elnoren.mobile.notify.db;

import com.elnoren.core.db.BaseTable;

/**
 * 类描述:通知信息表
 */

public class NoticeInfoTable extends BaseTable {

    public static final String TABLE_NAME = "noticeinfo";

    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_CONTENT = "content";
    public static final String COL_IMGS = "imgs";
    public static final String COL_CREATER_PUID = "createrPuid";
    public static final String COL_INSERT_TIME = "insertTime";
    public static final String COL_CREATER_NAME = "createrName";
    public static final String COL_TO_NAMES = "toNames";
    public static final String COL_ATTACHMENT = "attachment";
    public static final String COL_SOURCE_TYPE = "sourceType";
    public static final String COL_TAG = "tag";
    public static final String COL_REPLY = "reply";
    public static final String COL_ID_CODE = "idCode";
    public static final String COL_SEND_SIGN = "send_sign";
    public static final String COL_COUNT_ALL = "count_all";
    public static final String COL_COUNT_READ = "count_read";
    public static final String COL_LOGO = "logo";
    public static final String COL_IS_READ = "isread";
    public static final String COL_LETTER_MODE = "letterMode";
    public static final String COL_RECEIVER_ARRAY = "receiverArray";
    public static final String COL_TOCC = "tocc";//抄送

    /**
     * This order fixes the indexes that COLUMN_TYPES must follow; logo and isread sit near the end
     * rather than beside the other header fields.
     */
    public static final String[] COLUMNS = new String[]{COL_ID, COL_TITLE, COL_CONTENT, COL_IMGS,
            COL_CREATER_PUID, COL_INSERT_TIME, COL_CREATER_NAME, COL_TO_NAMES, COL_ATTACHMENT, COL_SOURCE_TYPE, COL_TAG,
            COL_REPLY, COL_ID_CODE, COL_SEND_SIGN, COL_COUNT_ALL, COL_COUNT_READ,
            COL_LOGO, COL_IS_READ, COL_LETTER_MODE, COL_RECEIVER_ARRAY, COL_TOCC};

    /**
     * Positional pairs with COLUMNS: for example, id at 0 is integer, imgs at 3 is text and
     * send_sign at 13 is integer.
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text", " text", " text",
            " integer", " integer", " text", " text", " text", " integer", " text", " text",
            " text", " integer", " integer", " integer", " text", " integer", " text", " text", " text"};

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
