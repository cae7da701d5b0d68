/*
 * Holds one lazily created manager for the log database; it inherits all opening logic from
 * DbManager, and init sets its file and tables.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class LogDbManager extends DbManager
{
    private static LogDbManager instance;

    private LogDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized LogDbManager getLogDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new LogDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
