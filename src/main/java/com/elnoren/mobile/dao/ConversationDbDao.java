package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 所有DAO类的基类, 该类初始化数据库操作类
 */
public class ConversationDbDao extends com.elnoren.core.dao.BaseDao {

	protected DbManager manager;

	public ConversationDbDao(Context context) {
		super();
		// This uses the conversation manager, which initDatabases opens as
		// elnoren_conversation.db.
		manager = ConversationDbManager.getConversationDbManager(context);
	}
}
