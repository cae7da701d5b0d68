package com.calvodor.chat.storage.tables;

/**
 * The table of read receipts of chat messages (rkcloud_chat_receipts): b creates it.
 */
public interface ReceiptTableSql {
    String b = "CREATE TABLE IF NOT EXISTS rkcloud_chat_receipts ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msg_serial TEXT, "
            + "receipt_user TEXT, "
            + "receipt_time INTEGER);";
}
