package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class ChatDbDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	/** The same manager, under the name the chat DAOs use. */
	protected DbManager databaseHelper;

	public ChatDbDao(Context context) {
		super();
		// This uses the chat manager, which initDatabases opens as elnoren_chat.db.
		manager = ChatDbManager.getChatDbManager(context);
		databaseHelper = manager;
	}
}
