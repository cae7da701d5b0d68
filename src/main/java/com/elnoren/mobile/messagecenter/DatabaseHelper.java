/*
 * Declares the schema of three cache tables named by MessageCenterContract; no rows are read or
 * written here. Each table has its own AUTOINCREMENT _id, separate from the server ids stored in
 * the other columns, and no foreign keys link the tables.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Opens the message-centre database (MessageCenterContract.DATABASE_NAME) with its category,
 * profile and body tables. An upgrade drops and recreates them: the tables only cache what the
 * server sends.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising MessageCenterContract.DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the
     * next open, which empties every table.
     */
    public DatabaseHelper(Context context) {
        super(context, MessageCenterContract.DATABASE_NAME, null, MessageCenterContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this method after dropping; the need-login value is
        // an INTEGER, matching MessageCategory's int field.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterContract.CategoryColumns.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MessageCenterContract.CategoryColumns.COLUMN_ID + " INTEGER, "
                + MessageCenterContract.CategoryColumns.COLUMN_NAME + " TEXT, "
                + MessageCenterContract.CategoryColumns.COLUMN_NEED_LOGIN + " INTEGER, "
                + MessageCenterContract.CategoryColumns.COLUMN_UNIT_ID + " TEXT)");
        // Mirrors MessageProfile, whose long times go into INTEGER columns; cataname, sid, pid and
        // the nested category have no column here, so a row cannot hold them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterContract.ProfileColumns.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MessageCenterContract.ProfileColumns.COLUMN_ID + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_UID + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_CATA_ID + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_TYPE_ID + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_TYPE_NAME + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_TITLE + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_SENDER + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_SENDER_NAME + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_SEND_TIME + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_END_TIME + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_UPDATE_TIME + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_DESCRIPTION + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_BODY + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_LOGO_IMG + " TEXT, "
                + MessageCenterContract.ProfileColumns.COLUMN_INVALID + " INTEGER, "
                + MessageCenterContract.ProfileColumns.COLUMN_UNREAD + " INTEGER)");
        // Nothing here makes the message id unique, so the same id can be stored in more than one
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterContract.BodyColumns.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MessageCenterContract.BodyColumns.COLUMN_CATE_ID + " INTEGER, "
                + MessageCenterContract.BodyColumns.COLUMN_MSG_ID + " TEXT, "
                + MessageCenterContract.BodyColumns.COLUMN_TYPE_ID + " INTEGER, "
                + MessageCenterContract.BodyColumns.COLUMN_BODY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so any step, say 1 to 3, drops all three tables
        // and rebuilds them empty; IF EXISTS keeps a missing table from failing the upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + MessageCenterContract.CategoryColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MessageCenterContract.ProfileColumns.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MessageCenterContract.BodyColumns.TABLE_NAME);
        onCreate(db);
    }
}
