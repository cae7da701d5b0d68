package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class BaseNoteThreadDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	/** The same manager, under the name the DAOs use. */
	protected DbManager dbHelper;

	public BaseNoteThreadDao(Context context) {
		super();
		// This uses the log manager, which initDatabases opens as elnoren_log.db.
		manager = LogDbManager.getLogDbManager(context);
		dbHelper = manager;
	}
}
