package com.calvodor.multiVoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The meeting members' database (one table, MeetingUserSchema). The list is rebuilt from the
 * server on every sync, so an upgrade simply recreates the table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "rkcloud_meeting.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MeetingUserSchema.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MeetingUserSchema.TABLE_NAME);
        onCreate(db);
    }
}
