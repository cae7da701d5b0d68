/*
 * Describes the contact_multipunits table with two text columns, name and fid, and no id column.
 * Unlike the department and contact-info tables it does not override onUpgrade, so no
 * version-based rebuild is defined here.
 */
package com.elnoren.study.contacts.dao;

import com.elnoren.core.db.BaseTable;

public class MultiPunitsTable extends BaseTable {
	public static final String TABLE_NAME = "contact_multipunits";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FID = "fid";
	
	
	public static final String[] COLUMNS = new String[] { COLUMN_NAME, COLUMN_FID };	
	public static final String[] COLUMN_TYPES = new String[] { " text", " text" };
	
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
