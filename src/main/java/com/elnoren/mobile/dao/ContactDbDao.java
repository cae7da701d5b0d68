package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class ContactDbDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	public ContactDbDao(Context context) {
		super();
		// This uses the contact manager, which initDatabases opens as elnoren_contact.db.
		manager = ContactDbManager.getContactDbManager(context);
	}
}
