/*
 * Holds one lazily created manager for the conversation database; it inherits every open and
 * upgrade step from DbManager, and init supplies its file name and tables.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class ConversationDbManager extends DbManager
{
    private static ConversationDbManager instance;

    private ConversationDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized ConversationDbManager getConversationDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new ConversationDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
