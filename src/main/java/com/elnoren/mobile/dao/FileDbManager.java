/*
 * Holds one lazily created manager for the file-relation database; it inherits all opening logic
 * from DbManager, and init sets its file and tables.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class FileDbManager extends DbManager
{
    private static FileDbManager instance;

    private FileDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized FileDbManager getFileDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new FileDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
