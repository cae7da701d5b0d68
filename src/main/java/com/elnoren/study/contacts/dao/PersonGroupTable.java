/*
 * Describes the PersonGroup table that PersonGroupDao reads and writes: six columns whose names
 * and types pair by index. There is no onUpgrade override, so only the table's definition is given
 * here.
 */
package com.elnoren.study.contacts.dao;

import com.elnoren.core.db.BaseTable;

public class PersonGroupTable extends BaseTable {
	public static final String TABLE_NAME = "PersonGroup";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CNT = "cnt";
	public static final String COLUMN_NORDER = "norder";
	public static final String COLUMN_INSERT_TIME = "insert_time";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	
	public static final String[] COLUMNS = new String[] { COLUMN_ID,
			COLUMN_NAME,	COLUMN_CNT,	COLUMN_NORDER,
		COLUMN_INSERT_TIME,	COLUMN_UPDATE_TIME
	};
	
	/**
	 * id, cnt, norder and both time columns are integer, and only name is text, matching the int
	 * and long values PersonGroupDao stores.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
		" integer", " text", " integer", " integer",
		" integer", " integer"
	};
	
	@Override
	public String[] getColumns() {		
		return COLUMNS;
	}
	
	@Override
	public String[] getColumnTypes() {
		return COLUMN_TYPES;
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
