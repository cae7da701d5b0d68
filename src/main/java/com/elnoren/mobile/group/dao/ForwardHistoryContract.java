/*
 * Holds the database name, schema version, the two table names and the column names for the
 * forward history table. ForwardHistoryDao builds its where clauses, inserts and projections from
 * these constants.
 */
package com.elnoren.mobile.group.dao;

import android.provider.BaseColumns;

public class ForwardHistoryContract {

    public static final String DATABASE_NAME = "db_forward_history";
    public static final int DATABASE_VERSION = 3;
    public static final String FORWARD_TABLE_NAME = "tb_forward_history";
    public static final String NOTE_TOPIC_TABLE_NAME = "tb_note_topic_history";

    private ForwardHistoryContract() {
    }

    public static final class ForwardHistoryColumns implements BaseColumns {
        private ForwardHistoryColumns() {
        }

        public static final String TABLE_NAME = ForwardHistoryContract.FORWARD_TABLE_NAME;
        public static final String NOTE_TOPIC_TABLE_NAME = ForwardHistoryContract.NOTE_TOPIC_TABLE_NAME;
        public static final String USER_ID = "user_id";
        public static final String TARGET_TYPE = "target_type";
        /**
         * This is a separate column from the inherited _ID row key. The DAO finds a record by
         * USER_ID, ID and TARGET_TYPE together.
         */
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final String UPDATE_TIME = "update_time";
        public static final String TOP_SIGN = "top_sign";
        public static final String ORDER_NUMBER = "order_number";
        /**
         * Used as the query projection. fromCursor looks columns up by name, so the order here
         * does not affect reading; _ID is listed but never read back.
         */
        public static final String[] COLUMNS = new String[]{
                _ID,
                USER_ID,
                TARGET_TYPE,
                ID,
                JSON,
                UPDATE_TIME,
                TOP_SIGN,
                ORDER_NUMBER
        };
    }
}
