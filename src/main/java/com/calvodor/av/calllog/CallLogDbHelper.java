/*
 * Opens the call-log database file named after the account at schema version 1, creating the call
 * log and call log extra tables in one transaction. getWritableDatabase skips the base helper when
 * the file already exists: it opens the file directly and returns it unchanged when its version is
 * 1. Otherwise it runs onCreate for version 0 and enables write-ahead logging before returning.
 */
package com.calvodor.av.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.calvodor.av.calllog.table.CallLogExtraTable;
import com.calvodor.av.calllog.table.CallLogTable;
import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;

/**
 * 类介绍：与创建通话记录数据库表相关的方法类
 */
class CallLogDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "b";

	private File databaseFile;

	CallLogDbHelper(Context context, String userId) {
		super(context, userId, null, 1);
		// Kept so getWritableDatabase can check whether the file exists and open it directly.
		databaseFile = context.getDatabasePath(userId);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据库
		db.beginTransaction();
		try {

            db.execSQL(CallLogTable.SQL_CREATE_TABLE);
            db.execSQL(CallLogExtraTable.SQL_CREATE_TABLE);

			// The version is written inside the transaction, so it commits only together with the
			// tables.
			db.setVersion(1);

			db.setTransactionSuccessful();

			RKCloudLog.i(TAG, "onCreate()--create table success.");
		} catch (Exception e) {
			RKCloudLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		if (!databaseFile.exists()) {
			return super.getWritableDatabase();
		}

		// Create or open the database using these settings.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.toString(), null,
				android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		// Get the current version from the database.
		int oldVersion = database.getVersion();
		if (oldVersion == 1) {
			return database;
		}

		RKCloudLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldVersion, 1));

		// Version 0 means the file exists but has no schema yet, so the tables are created on this
		// connection.
		if (oldVersion == 0) {
			onCreate(database);
		} else {
			if (oldVersion <= 1) {
				onUpgrade(database, oldVersion, 1);
			}
		}

		// enableWriteAheadLogging exists only from API level 11, so older devices keep the default
		// journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			database.enableWriteAheadLogging();
		}
		return database;
	}

}
