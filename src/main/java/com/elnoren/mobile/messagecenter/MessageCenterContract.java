/*
 * Holds the names shared by the message store: the database file, its version, and three tables.
 * Each table has a nested holder of column names and a PROJECTION array that lists the columns a
 * query reads back. The data access code builds its inserts, where clauses and cursor lookups from
 * these constants. A column renamed here therefore changes every statement that uses it at once.
 */
package com.elnoren.mobile.messagecenter;

import android.provider.BaseColumns;

/**
 * Only static constants live here, and the private constructor keeps the class from being
 * instantiated.
 */
public class MessageCenterContract {
    public static final String DATABASE_NAME = "db_message_center";
    public static final String TABLE_CATEGORY = "tb_message_category";
    public static final String TABLE_PROFILE = "tb_message_profile";
    public static final String TABLE_BODY = "tb_message_body";
    public static final int DATABASE_VERSION = 2;

    private MessageCenterContract() {
    }

    /**
     * Implementing BaseColumns adds the inherited _ID column name, which is a separate column from
     * the category's own id column.
     */
    public static final class CategoryColumns implements BaseColumns {
        public static final String TABLE_NAME = TABLE_CATEGORY;
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NEED_LOGIN     = "need_login";
        public static final String COLUMN_UNIT_ID = "unit_id";
        /**
         * These are the columns read back by category queries. Each reader looks a column's index
         * up by name, so a column left out of this array would give getColumnIndex -1.
         */
        public static final String[] PROJECTION = {
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_NEED_LOGIN,
                COLUMN_UNIT_ID
        };

        private CategoryColumns() {
        }
    }

    public static final class ProfileColumns implements BaseColumns {
        public static final String TABLE_NAME = TABLE_PROFILE;
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_ID = "id";
        /**
         * The name is spelled cata_id here, while the body table uses cate_id. They are distinct
         * columns in distinct tables and must be used exactly as written.
         */
        public static final String COLUMN_CATA_ID = "cata_id";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_TYPE_NAME = "type_name";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SENDER = "sender";
        public static final String COLUMN_SENDER_NAME = "sender_name";
        public static final String COLUMN_SEND_TIME = "send_time";
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_BODY = "body";
        public static final String COLUMN_LOGO_IMG = "logo_img";
        public static final String COLUMN_INVALID = "invalid";
        public static final String COLUMN_UNREAD = "unread";

        /**
         * Order does not matter to readers, which find columns by name, but every column a reader
         * fetches must be listed here.
         */
        public static final String[] PROJECTION = {
                BaseColumns._ID,
                COLUMN_ID,
                COLUMN_UID,
                COLUMN_CATA_ID,
                COLUMN_TYPE_ID,
                COLUMN_TYPE_NAME,
                COLUMN_TITLE,
                COLUMN_SENDER,
                COLUMN_SENDER_NAME,
                COLUMN_SEND_TIME,
                COLUMN_END_TIME,
                COLUMN_UPDATE_TIME,
                COLUMN_DESCRIPTION,
                COLUMN_BODY,
                COLUMN_LOGO_IMG,
                COLUMN_INVALID,
                COLUMN_UNREAD
        };

        private ProfileColumns() {
        }
    }

    public static final class BodyColumns implements BaseColumns {
        public static final String TABLE_NAME = TABLE_BODY;
        /**
         * This column holds the category id for a body row and is the column deleteBodiesByCateId
         * matches on.
         */
        public static final String COLUMN_CATE_ID = "cate_id";
        public static final String COLUMN_MSG_ID = "msg_id";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_BODY = "body";

        /**
         * getBody reads its four fields through this array, so any new body column must be added
         * here as well as to the insert.
         */
        public static final String[] PROJECTION = {
                BaseColumns._ID,
                COLUMN_CATE_ID,
                COLUMN_MSG_ID,
                COLUMN_TYPE_ID,
                COLUMN_BODY
        };

        private BodyColumns() {
        }
    }
}
