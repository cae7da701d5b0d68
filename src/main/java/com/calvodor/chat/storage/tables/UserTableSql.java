package com.calvodor.chat.storage.tables;

/**
 * The chat user table (rkcloud_chat_users) at version 3, with the columns DatabaseHelper's upgrade adds to files of
 * version 1 (user_nickname, excol_1..3): b creates it.
 */
public interface UserTableSql {
    String b = "CREATE TABLE IF NOT EXISTS rkcloud_chat_users ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_account TEXT UNIQUE, "
            + "user_nickname TEXT, "
            + "excol_1 TEXT, "
            + "excol_2 TEXT, "
            + "excol_3 TEXT);";
}
