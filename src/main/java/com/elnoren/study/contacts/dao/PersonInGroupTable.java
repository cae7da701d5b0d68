/*
 * Describes the PersonInGroup table that PersonInGroupDao reads and writes: the contact columns of
 * ContactPersonInfoTable minus dept_id, with gid and eachother added at the end. Names in COLUMNS
 * and types in COLUMN_TYPES pair by index. The class has no onUpgrade override, so no
 * version-based rebuild is defined for it.
 */
package com.elnoren.study.contacts.dao;

import com.elnoren.core.db.BaseTable;

public class PersonInGroupTable extends BaseTable {
	public static final String TABLE_NAME = "PersonInGroup";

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
	 * gid separates a person's rows by group, and PersonInGroupDao uses 0 for ungrouped rows. uid
	 * and gid together pick a single row in getByUidAndGid and update.
	 */
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_EACHOTHER = "eachother";
	
	
	public static final String[] COLUMNS = new String[] { COLUMN_ID,
			COLUMN_UID, COLUMN_PUID, COLUMN_FID, COLUMN_DXFID, COLUMN_PPFID,
			COLUMN_NAME, COLUMN_NICK, COLUMN_CATA, COLUMN_PHONE, COLUMN_EMAIL,
			COLUMN_FULLPINYIN, COLUMN_SIMPLEPINYIN, COLUMN_DEPT,
			COLUMN_RIGHTS, COLUMN_PIC, COLUMN_TYPE, COLUMN_SEX,
			COLUMN_STATUS, COLUMN_SCHOOLNAME,
			COLUMN_TOPSIGN, COLUMN_INSERT_TIME, COLUMN_ATTENTION_TIME,
			COLUMN_ALIAS, COLUMN_GID, COLUMN_EACHOTHER
	};
	
	/**
	 * Both arrays have 26 entries, so a new column needs its name and its type at the same index.
	 * For example, alias is 24th in each, and eachother, the last entry, is integer.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
		" integer", " text", " text", " text", " text", " text", " text", " text", " integer", " text",
		" text", " text", " text", " text", " text", " text", " integer", " integer", " integer", 
		" text", " integer", " integer" , " integer" , " text"," text"," integer"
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
