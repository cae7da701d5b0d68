/*
 * Opens the SQLite database RemindDB at schema version 8 and builds its two tables, RemindTable
 * for reminders and imageAttTable for image attachments. onCreate runs every schema step at once
 * for a new database, and onUpgrade runs only the steps newer than the stored version, in the same
 * order. The instanceof test passes for any non-null database, so in practice each statement goes
 * through NBSSQLiteInstrumentation.execSQL rather than the direct call.
 */
package com.elnoren.reminder.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class RemindDbHelper extends SQLiteOpenHelper{

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * a new schema step needs both a matching oldVersion < 9 block there and the same statement in
     * onCreate, or new and upgraded installs end up with different tables.
     */
    private static final  int DB_VERSION = 8;
    private static final String DB_REMINDER_NAME = "RemindDB";

    public RemindDbHelper(Context context) {
        super(context,DB_REMINDER_NAME,null,DB_VERSION);
    }

    /**
     * Runs only when no database file exists yet, and replays the upgrade steps in order so a new
     * install ends with the same columns as one upgraded from version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			// The base table must come first because each ALTER below adds a column to it.
			sqLiteDatabase.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,remindContent  text,createTime  INTEGER,happenTime  INTEGER,remindTime INTEGER)");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase,
					"create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,remindContent  text,createTime  INTEGER,happenTime  INTEGER,remindTime INTEGER)");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			// With default 1, rows that already exist or are inserted without isRead count as 1.
			sqLiteDatabase.execSQL("alter table RemindTable add isRead INTEGER  default 1");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add isRead INTEGER  default 1");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			sqLiteDatabase.execSQL("alter table RemindTable add noteJsonString text");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add noteJsonString text");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			sqLiteDatabase.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add redFlag INTEGER  default 0");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			sqLiteDatabase.execSQL("alter table RemindTable add account text");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add account text");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			sqLiteDatabase.execSQL("alter table RemindTable add needNoti INTEGER  default 0");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add needNoti INTEGER  default 0");
		}

		if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
			// Attachments link to reminders by reminderId and are ordered by position; queries
			// must use the column names exactly as written here, including romoteUrl.
			sqLiteDatabase.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,reminderId  INTEGER,position  INTEGER,localUrl  text,romoteUrl  text)");
		} else {
			NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,reminderId  INTEGER,position  INTEGER,localUrl  text,romoteUrl  text)");
		}
    }

    /**
     * The blocks are separate ifs, not else-ifs, so every step above the old version runs: a
     * version-3 database gets noteJsonString, redFlag, account and needNoti, then imageAttTable.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version-1 database is brought up by creating RemindTable here, which the ALTER steps
        // below then rely on.
        if(oldVersion<2)
        {
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,remindContent  text,createTime  INTEGER,happenTime  INTEGER,remindTime INTEGER)");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase,
						"create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,remindContent  text,createTime  INTEGER,happenTime  INTEGER,remindTime INTEGER)");
			}
        }
        if(oldVersion<3)
        {
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("alter table RemindTable add isRead INTEGER  default 1");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add isRead INTEGER  default 1");
			}
        }
        if(oldVersion<4)
        {
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("alter table RemindTable add noteJsonString text");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add noteJsonString text");
			}
        }
		if(oldVersion<5)
		{
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add redFlag INTEGER  default 0");
			}
		}
		if(oldVersion<6)
		{
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("alter table RemindTable add account text");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add account text");
			}
		}

		if(oldVersion<7)
		{
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("alter table RemindTable add needNoti INTEGER  default 0");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "alter table RemindTable add needNoti INTEGER  default 0");
			}
		}

		// Only imageAttTable is new in version 8, so a version-7 database runs just this block.
		if(oldVersion<8)
		{
			if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
				sqLiteDatabase.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,reminderId  INTEGER,position  INTEGER,localUrl  text,romoteUrl  text)");
			} else {
				NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,reminderId  INTEGER,position  INTEGER,localUrl  text,romoteUrl  text)");
			}
		}
    }
}
