/*
 * Gathers the history database's name, version, table and column names for HistoryDbHelper and
 * NotifyHistoryDao. Raising DB_VERSION needs a matching onUpgrade branch, since onUpgrade changes
 * the schema only for old versions 1 and 2.
 */
package com.elnoren.mobile.notify.db;

import android.provider.BaseColumns;

public class NotifyHistoryContract {
    // Database version
    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "db_notify_history";
    public static final String TABLE_NAME = "tb_notify_history";

    private NotifyHistoryContract() {

    }

    public static final class Columns implements BaseColumns {
        /**
         * Same value as the outer TABLE_NAME; createTable uses that one while onUpgrade and the
         * DAO use this one, so the two must change together.
         */
        public static final String TABLE_NAME = "tb_notify_history";
        public static final String USER_ID = "user_id"; //账户id
        public static final String TARGET_TYPE = "target_type"; //目标类型
        public static final String ID = "id";
        public static final String JSON = "json"; //json数据
        public static final String UPDATE_TIME = "update_time"; //更新时间
        public static final String USE_TYPE = "use_type";
        public static final String NOTIFY_TYPE = "notify_type"; //通知类型
        public static final String[] PROJECTION = {_ID, USER_ID, TARGET_TYPE, ID, JSON, UPDATE_TIME, USE_TYPE, NOTIFY_TYPE};

        private Columns() {

        }

    }

}
