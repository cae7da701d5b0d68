package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class BaseDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	/** The same manager, under the name the DAOs use. */
	protected DbManager dbHelper;

	public BaseDao(Context context) {
		super();
		// This uses the main-database singleton, which initDatabases opens as elnoren.db.
		manager = DbManager.getInstance(context);
		dbHelper = manager;
	}
}
