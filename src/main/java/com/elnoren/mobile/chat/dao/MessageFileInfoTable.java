/*
 * Schema of the MessageFileInfo table, which records files attached to chat messages: message id,
 * attachment data, send time, title, tuid, name, status, a sync value and the conversation id.
 * Column names and their types are paired by position for BaseTable.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * 聊天文件属性表
 */
public class MessageFileInfoTable extends BaseTable {
    public static final String TABLE_NAME = "MessageFileInfo";
    public static final String MSG_ID_COLUMN = "msg_id";
    public static final String ATTACH_COLUMN = "attach";
    public static final String SEND_TIME_COLUMN = "send_time";
    public static final String TITLE_COLUMN = "title";
    public static final String TUID_COLUMN = "tuid";
    public static final String NAME_COLUMN = "name";
    public static final String STATUS_COLUMN = "status";
    /**
     * Stored as an integer alongside status, as COLUMN_TYPES shows.
     */
    public static final String SYNC_COLUMN = "sync";
    public static final String CONVERSATION_ID_COLUMN = "conversation_id";


    /**
     * Nine columns; COLUMN_TYPES lists nine types in the same order.
     */
    public static final String COLUMNS[] = new String[]{
            MSG_ID_COLUMN,
            ATTACH_COLUMN,
            SEND_TIME_COLUMN,
            TITLE_COLUMN,
            TUID_COLUMN,
            NAME_COLUMN,
            STATUS_COLUMN,
            SYNC_COLUMN,
            CONVERSATION_ID_COLUMN
    };

    /**
     * send_time, status and sync are integers, and every other column is text.
     */
    public static final String COLUMN_TYPES[] = new String[]{
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " text"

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
    public String[] getIndexes() {
        return null;
    }
}
