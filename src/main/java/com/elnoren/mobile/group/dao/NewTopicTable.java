package com.elnoren.mobile.group.dao;

import com.elnoren.core.db.BaseTable;

/**
 * Schema of tb_new_topic in elnoren.db: the topic a user was creating in a group and left unsent
 * (title, text, images and attachments as JSON). COLUMNS and COLUMN_TYPES are matched by index.
 */
public class NewTopicTable extends BaseTable {

    public static final String TABLE_NAME = "tb_new_topic";

    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_FOLDER_ID = "folder_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID, COLUMN_GROUP_ID, COLUMN_FOLDER_ID, COLUMN_TITLE, COLUMN_CONTENT,
            COLUMN_IMAGES, COLUMN_ATTACHMENTS, COLUMN_UPDATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " integer", " text", " text", " text", " text", " integer"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{COLUMN_PUID, COLUMN_GROUP_ID, COLUMN_FOLDER_ID};
    }
}
