package com.calvodor.chat.storage.tables;

/**
 * A table of extra chat values by key (rkcloud_chat_extra): b creates it.
 */
public interface ExtraTableSql {
    String b = "CREATE TABLE IF NOT EXISTS rkcloud_chat_extra ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "extra_key TEXT UNIQUE, "
            + "extra_value TEXT);";
}
