package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class BaseNoteFileDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	/** The same manager, under the name the DAOs use. */
	protected DbManager dbHelper;

	public BaseNoteFileDao(Context context) {
		super();
		// This uses the file manager, which initDatabases opens as elnoren_file.db.
		manager = FileDbManager.getFileDbManager(context);
		dbHelper = manager;
	}
}
