/*
 * Holds one lazily created manager for the note database; it inherits all opening logic from
 * DbManager, and init sets its file and tables.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * 数据库管理类, 单例模式
 * 
 */
public class NoteDbManager extends DbManager
{
    private static NoteDbManager instance;

    private NoteDbManager(Context context)
    {
        super(context);
    }

    /**
     * 初始化
     */
    public static synchronized NoteDbManager getNoteDbManager(Context context)
    {
        if (instance == null)
        {
            instance = new NoteDbManager(context.getApplicationContext());
        }
        return instance;
    }

}
