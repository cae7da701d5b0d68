package com.elnoren.mobile.group.dao;

/**
 * Schema of tb_topic_reply_order in db_group: the reply order a user chose for a topic
 * (id, type), as TopicReplyOrderDao reads and writes it.
 */
public class TopicReplyOrderTable {
    public static final String TABLE_NAME = "tb_topic_reply_order";

    public static class TopicReplyOrderColumns {
        public static final String _ID = "_id";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String ORDERS = "orders";

        public static final String[] columns = {_ID, ID, TYPE, ORDERS};
    }

    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + TopicReplyOrderColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TopicReplyOrderColumns.ID + " INTEGER, "
                + TopicReplyOrderColumns.TYPE + " INTEGER, "
                + TopicReplyOrderColumns.ORDERS + " INTEGER)";
    }
}
