/*
 * Holds one lazily created manager for the chat database, built from the application context; the
 * file and tables it opens come from the init call made on it.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class ChatDbManager extends DbManager
{
    private static ChatDbManager instance;

    private ChatDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized ChatDbManager getChatDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new ChatDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
