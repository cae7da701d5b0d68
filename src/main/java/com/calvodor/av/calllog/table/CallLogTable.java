package com.calvodor.av.calllog.table;

/** The call log's table, with the columns CallLogDao reads and writes; call_id counts up (sqlite_sequence). */
public final class CallLogTable {
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS call_log ("
            + "call_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "real_callid TEXT, "
            + "account TEXT NOT NULL, "
            + "call_type INTEGER NOT NULL, "
            + "is_video_call INTEGER DEFAULT 0, "
            + "start INTEGER NOT NULL, "
            + "real_start INTEGER DEFAULT 0, "
            + "duration INTEGER DEFAULT 0)";

    private CallLogTable() {
    }
}
