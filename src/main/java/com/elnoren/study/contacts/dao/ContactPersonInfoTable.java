/*
 * Describes the ContactPersonInfo SQLite table as parallel arrays: COLUMNS holds the column names
 * and COLUMN_TYPES the column types. BaseTable reads them through getColumns and getColumnTypes,
 * and getTableName names the table. When onUpgrade rebuilds the table, it hands this object to
 * DbTableManager.
 */
package com.elnoren.study.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;

/**
 * 联系人表
 */
public class ContactPersonInfoTable extends BaseTable {
	public static final String TABLE_NAME = "ContactPersonInfo";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_PUID = "puid";
	public static final String COLUMN_FID = "fid";
	public static final String COLUMN_DXFID = "dxfid";
	public static final String COLUMN_PPFID = "ppfid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_CATA = "cata";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_FULLPINYIN = "fullpinyin";
	public static final String COLUMN_SIMPLEPINYIN = "simplepinyin";
	public static final String COLUMN_DEPT = "dept";
	public static final String COLUMN_DEPT_ID = "dept_id";
	public static final String COLUMN_RIGHTS = "rights";
	public static final String COLUMN_PIC = "pic";
	public static final String COLUMN_TYPE = "type";
	
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_SCHOOLNAME = "schoolname";
	public static final String COLUMN_TOPSIGN = "topsign";
	public static final String COLUMN_INSERT_TIME = "insertTime";
	public static final String COLUMN_ATTENTION_TIME = "attentionTime";
	public static final String COLUMN_ALIAS = "alias";
	/**
	 * COLUMNS and COLUMN_TYPES pair up by index, so each holds 25 entries in the same order. A new
	 * column needs its name and its type at the same position; for instance dept_id is the 15th
	 * name and the 15th type is " text".
	 */
	public static final String[] COLUMNS = new String[] { COLUMN_ID,
			COLUMN_UID, COLUMN_PUID, COLUMN_FID, COLUMN_DXFID, COLUMN_PPFID,
			COLUMN_NAME, COLUMN_NICK, COLUMN_CATA, COLUMN_PHONE, COLUMN_EMAIL,
			COLUMN_FULLPINYIN, COLUMN_SIMPLEPINYIN, COLUMN_DEPT,COLUMN_DEPT_ID, 
			COLUMN_RIGHTS, COLUMN_PIC, COLUMN_TYPE, COLUMN_SEX,
			COLUMN_STATUS, COLUMN_SCHOOLNAME,
			COLUMN_TOPSIGN, COLUMN_INSERT_TIME, COLUMN_ATTENTION_TIME,
			COLUMN_ALIAS
	};
	
	public static final String[] COLUMN_TYPES = new String[] {
		" integer", " text", " text", " text", " text", " text", " text", " text", " integer", " text",
		" text", " text", " text", " text", " text", " text", " text", " integer", " integer", " integer", 
		" text", " integer", " integer" , " integer" , " text"
	};
	
	@Override
	public String[] getColumns() {
		return COLUMNS;
	}
	
	@Override
	public String[] getColumnTypes() {
		return COLUMN_TYPES;
	}
	
	
	/** Recreates the table when upgrading from a schema older than version 30. */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// newVersion is not consulted. An upgrade from 29 drops every stored contact row,
		// recreates the table empty and returns true to report the rebuild. From 30 upward the
		// table is left alone and false is returned.
		if (oldVersion < 30) {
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
