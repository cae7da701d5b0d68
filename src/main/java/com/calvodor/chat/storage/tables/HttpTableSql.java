package com.calvodor.chat.storage.tables;

/**
 * The table of chat HTTP requests waiting to be sent again (rkcloud_chat_http), as HttpRequestStore writes it and
 * HttpCacheSender reads it: b creates it.
 */
public interface HttpTableSql {
    String b = "CREATE TABLE IF NOT EXISTS rkcloud_chat_http ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "url TEXT, "
            + "method TEXT, "
            + "create_time INTEGER, "
            + "type INTEGER, "
            + "request_type TEXT, "
            + "request_id TEXT, "
            + "parameter TEXT, "
            + "request_count INTEGER DEFAULT 0);";
}
