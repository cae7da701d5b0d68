package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * Base of the conversation DAOs: databaseHelper opens the conversation database
 * (elnoren_conversation.db, whose tables DbConfig lists).
 */
public class FileIconHelper extends com.elnoren.core.dao.BaseDao {

	protected DbManager databaseHelper;

	public FileIconHelper(Context context) {
		super();
		databaseHelper = ConversationDbManager.getConversationDbManager(context);
	}
}
