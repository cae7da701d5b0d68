/*
 * Describes the contact_department table: ten column names in COLUMNS paired by index with ten
 * types in COLUMN_TYPES, returned through the BaseTable overrides. onUpgrade drops and recreates
 * it for databases older than version 14, so stored department rows are lost then.
 */
package com.elnoren.study.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;

public class DepartmentTable extends BaseTable {
	public static final String TABLE_NAME = "contact_department";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_PID = "pid";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CUSTOM = "custom";
	public static final String COLUMN_CREATOR_ID = "creatorid";
	public static final String COLUMN_USER_COUNT = "usercount";
	public static final String COLUMN_CONFIG = "config";
	public static final String COLUMN_FID = "fid";
	
	
	public static final String[] COLUMNS = new String[] { COLUMN_ID,
			COLUMN_NAME, COLUMN_LEVEL, COLUMN_PID, COLUMN_TYPE, COLUMN_CUSTOM, COLUMN_CREATOR_ID,
			COLUMN_USER_COUNT, COLUMN_CONFIG, COLUMN_FID
	};	
	/**
	 * The order follows COLUMNS: id, level, pid, type, custom, creatorid and usercount are
	 * integer, while name, config and fid are text. Keep both arrays in step when editing either.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
		" integer", " text", " integer", " integer", " integer", " integer", " integer", " integer", " text", " text"
		
	};
	
	@Override
	public String[] getColumns() {		
		return COLUMNS;
	}
	
	@Override
	public String[] getColumnTypes() {
		return COLUMN_TYPES;
	}

	/** Recreates the table when upgrading from a schema older than version 14. */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Returns true only when the rebuild ran, for example with oldVersion 13; from 14 upward
		// nothing changes and false comes back.
		if (oldVersion < 14) {
			DbTableManager.dropTable(db, getTableName());
			DbTableManager.createTable(db, this, getTableName());
			return true;
		}
		return false;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getExtraSql() {		
		return null;
	}

}
