package com.calvodor.av.calllog.table;

/** Extra values kept for a call log row (by its call_id); the database helper creates it next to call_log. */
public final class CallLogExtraTable {
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS call_log_extra ("
            + "call_id INTEGER NOT NULL, "
            + "extra TEXT)";

    private CallLogExtraTable() {
    }
}
