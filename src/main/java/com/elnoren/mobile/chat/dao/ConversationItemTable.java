/*
 * Schema of the ConversationItem table, with one row per conversation entry: its type, update and
 * insert times, a folder link, deletion and hidden state, and the owning account uid. The names
 * and types are matched by position and handed to BaseTable; no indexes are declared.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * ConversationItem 表的创建
 */
public class ConversationItemTable extends BaseTable {
    public static final String TABLE_NAME = "ConversationItem";
    public static final String ID_COLUMN = "id";
    public static final String TYPE_COLUMN = "type";
    public static final String UPDATE_TIME_COLUMN = "update_time";//最后一次更新时间
    public static final String INSERT_TIME_COLUMN = "insert_time";//插入到数据库的时间
    public static final String FOLDER_ID_COLUMN = "folderId";//folder key
    public static final String IS_DEL_CONVERSATION_COLUMN = "isDelConversation";//删除群的状态
    public static final String STATUS_COLUMN = "status";//是否隐藏群
    /**
     * Because of this column, the same conversation id can appear once for each account.
     */
    public static final String UID_COLUMN = "uid";//区分不同账号中的会话

    /**
     * Eight columns; their order must match COLUMN_TYPES entry for entry.
     */
    public static final String COLUMNS[] = new String[]{
            ID_COLUMN,
            TYPE_COLUMN,
            UPDATE_TIME_COLUMN,
            INSERT_TIME_COLUMN,
            FOLDER_ID_COLUMN,
            IS_DEL_CONVERSATION_COLUMN,
            STATUS_COLUMN,
            UID_COLUMN
    };

    /**
     * id, folderId and uid are text; type, both times, isDelConversation and status are integers.
     */
    public static final String COLUMN_TYPES[] = new String[]{
            " text",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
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

    /**
     * No indexes are declared.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
