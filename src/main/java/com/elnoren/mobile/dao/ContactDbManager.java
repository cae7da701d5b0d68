/*
 * Holds one lazily created manager for the contact database, built from the application context;
 * it shares all open, create and upgrade logic with DbManager, and init sets which file it opens.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class ContactDbManager extends DbManager
{
    private static ContactDbManager instance;
    private Map<Long, DbOpenHelper> helpers = new HashMap<Long, DbOpenHelper>();

    private ContactDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized ContactDbManager getContactDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new ContactDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
