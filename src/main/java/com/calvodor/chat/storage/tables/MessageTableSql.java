package com.calvodor.chat.storage.tables;

/**
 * The chat message table (rkcloud_chat_msgs) at version 3, with the columns DatabaseHelper's upgrade adds to older
 * files (custom_receipt, at_user, syn_sl, _delete, is_history): b creates it.
 */
public interface MessageTableSql {
    String b = "CREATE TABLE IF NOT EXISTS rkcloud_chat_msgs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msg_serial TEXT, "
            + "chat_id TEXT, "
            + "sender TEXT, "
            + "msg_type TEXT, "
            + "content TEXT, "
            + "extension TEXT, "
            + "status INTEGER DEFAULT 0, "
            + "created_time INTEGER, "
            + "custom_receipt TEXT, "
            + "at_user TEXT, "
            + "syn_sl INTEGER DEFAULT 0, "
            + "_delete INTEGER DEFAULT 0, "
            + "is_history INTEGER DEFAULT 0);";
}
