/*
 * Opens the SQLite database named Schedule_DB at version 5 through a process-wide singleton and
 * defines its schedule, repeat and label tables. onCreate builds a fresh database by creating the
 * three tables and then running the same column additions that onUpgrade applies to older
 * versions, so a new install and an upgraded one end up with the same columns. onUpgrade runs its
 * version blocks as independent ifs, so a database several versions behind gets every missing step
 * in order. Each statement goes through NBSSQLiteInstrumentation.execSQL when the database is a
 * SQLiteDatabase instance.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ScheduleDatabaseHelper extends SQLiteOpenHelper {

	public ScheduleDatabaseHelper(Context context) {
		// Raising this number needs a matching oldVersion block in onUpgrade and the same step
		// appended to onCreate, or new installs and upgraded databases will differ.
		super(context, "Schedule_DB", null, 5);
	}

	private static ScheduleDatabaseHelper instance = null;
	
	/**
	 * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
	 * check keeps two threads from both constructing it.
	 */
	public static ScheduleDatabaseHelper getInstance(Context context){
		if(instance == null){
			synchronized (ScheduleDatabaseHelper.class) {
				if(instance == null){
					// The application context is kept rather than the one passed in, so the shared
					// helper does not hold on to an Activity.
					instance = new ScheduleDatabaseHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// For any non-null database the instanceof test holds, so the else branch with the
		// instrumented execSQL is the one that runs.
		if(!(database instanceof SQLiteDatabase)) {
			// remindtime is already part of this create statement, so the oldVersion < 2 step in
			// onUpgrade has no counterpart here.
			database.execSQL("create table ScheduleTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,remindState  INTEGER DEFAULT 0,creattime  INTEGER,happentime  INTEGER,remindtime  INTEGER,title  TEXT,content  TEXT,lable  TEXT,priority  INTEGER,donestate  INTEGER DEFAULT 0,readstate  INTEGER,repeattype  INTEGER,remindtype  INTEGER,orderposition  INTEGER,account TEXT)");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "create table ScheduleTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,remindState  INTEGER DEFAULT 0,creattime  INTEGER,happentime  INTEGER,remindtime  INTEGER,title  TEXT,content  TEXT,lable  TEXT,priority  INTEGER,donestate  INTEGER DEFAULT 0,readstate  INTEGER,repeattype  INTEGER,remindtype  INTEGER,orderposition  INTEGER,account TEXT)");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("create table RepeatTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,type  INTEGER,time INTEGER)");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "create table RepeatTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,type  INTEGER,time INTEGER)");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
		}
		// From here on the statements repeat the onUpgrade steps for versions 3 to 5, in the same
		// order, as column additions on the freshly created tables.
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add lableId INTEGER DEFAULT 0");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add attContent TEXT");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add attContent TEXT");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add priorityname TEXT");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add priorityname TEXT");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add sid INTEGER DEFAULT 0");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add sid INTEGER DEFAULT 0");
		}
		// LabelTable rows get sid 0 and doType 1 unless an insert sets them; the label dialog
		// later compares these two columns.
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table LabelTable add sid INTEGER DEFAULT 0");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table LabelTable add sid INTEGER DEFAULT 0");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table LabelTable add doType INTEGER DEFAULT 1");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table LabelTable add doType INTEGER DEFAULT 1");
		}
		if(!(database instanceof SQLiteDatabase)) {
			database.execSQL("alter table ScheduleTable add doType INTEGER DEFAULT 1");
		} else {
			SQLiteDatabase sqliteDatabase = database;
			NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add doType INTEGER DEFAULT 1");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each block checks only the old version, not newVersion; e.g. upgrading from 2 runs the <
		// 3, < 4 and < 5 blocks in turn, while upgrading from 4 runs only the < 5 block.
		if (oldVersion < 2) {
			String sql = "alter table ScheduleTable add remindtime INTEGER";
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL(sql);
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, sql);
			}
		}
		// Version 3 creates LabelTable and adds the lableId, typefrom and attContent columns to
		// ScheduleTable.
		if (oldVersion < 3) {
			// LabelTable is created here, before the < 5 block alters it, so the version order of
			// these blocks must be kept.
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add lableId INTEGER DEFAULT 0");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add attContent TEXT");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add attContent TEXT");
			}
		}
		if (oldVersion < 4) {
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add priorityname TEXT");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add priorityname TEXT");
			}
		}
		// Version 5 adds sid and doType to both tables, with the same defaults that onCreate uses.
		if (oldVersion < 5) {
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add sid INTEGER DEFAULT 0");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add sid INTEGER DEFAULT 0");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table LabelTable add sid INTEGER DEFAULT 0");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table LabelTable add sid INTEGER DEFAULT 0");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table LabelTable add doType INTEGER DEFAULT 1");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table LabelTable add doType INTEGER DEFAULT 1");
			}
			if(!(database instanceof SQLiteDatabase)) {
				database.execSQL("alter table ScheduleTable add doType INTEGER DEFAULT 1");
			} else {
				SQLiteDatabase sqliteDatabase = database;
				NBSSQLiteInstrumentation.execSQL(sqliteDatabase, "alter table ScheduleTable add doType INTEGER DEFAULT 1");
			}
		}
	}

}
