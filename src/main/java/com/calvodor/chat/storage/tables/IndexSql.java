package com.calvodor.chat.storage.tables;

/**
 * The index of the chat message table by chat and time: b creates it.
 */
public interface IndexSql {
    String b = "CREATE INDEX IF NOT EXISTS rkcloud_chat_msgs_chat_index ON rkcloud_chat_msgs (chat_id, created_time);";
}
