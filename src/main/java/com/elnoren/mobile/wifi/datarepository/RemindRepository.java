/*
 * Gives reminder entries and their configs a thin access layer over the remind and config DAOs of
 * WiFiDataBase. It is a process-wide singleton tied to the application context. getRemindInfo,
 * deleteRemindInfo and getRemindInfoForUser pass the puid of the account currently logged in
 * through AccountManager. queryRemindInfos takes the owner from its caller, and the config calls
 * pass no puid.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 描述: 提醒设置相关，对数据库的操作
 */
public class RemindRepository {
    private static RemindRepository instance;
    private WiFiDataBase database;
    private AccountManager accountManager;

    /**
     * Keeps only the application context's database, so the singleton never holds on to an
     * Activity.
     */
    private RemindRepository(Context context) {
        this.database = WiFiDataBase.getInstance(context.getApplicationContext());
        this.accountManager = AccountManager.getInstance();
    }

    /**
     * The context matters only on the first call; every later call returns the existing instance
     * and ignores its argument.
     */
    public static RemindRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RemindRepository.class) {
                if (instance == null)
                    instance = new RemindRepository(context.getApplicationContext());
            }
        }
        return instance;
    }

    public List<RemindInfo> queryRemindInfos(String owner) {
        return database.remindDao().queryRemindsByPuid(owner);
    }

    /**
     * The DAO receives the current account's puid along with the id; getCurrentAccount must return
     * an account, since its result is dereferenced directly.
     */
    public RemindInfo getRemindInfo(long id) {
        return database.remindDao().queryRemind(id, accountManager.getCurrentAccount().getPuid());
    }

    public long insertRemindInfo(RemindInfo info) {
        return database.remindDao().insertRemind(info);
    }

    public int updateRemindInfo(RemindInfo info) {
        return database.remindDao().updateRemind(info);
    }

    /**
     * Like getRemindInfo, this needs a logged-in account and scopes the delete by its puid.
     */
    public int deleteRemindInfo(long id) {
        return database.remindDao().deleteRemind(id, accountManager.getCurrentAccount().getPuid());
    }

    public long insertRemindConfig(RemindConfig config) {
        return database.configDao().insertConfig(config);
    }

    public int updateRemindConfig(RemindConfig config) {
        return database.configDao().updateConfig(config);
    }

    /**
     * The id goes to deleteConfigByBindId, and unlike deleteRemindInfo no account puid is passed.
     */
    public int deleteRemindConfig(long id) {
        return database.configDao().deleteConfigByBindId(id);
    }

    /**
     * Resolves a RemindInfo through the config DAO rather than remindDao, still passing the
     * current account's puid.
     */
    public RemindInfo getRemindInfoForUser(long id) {
        return database.configDao().queryRemindInfo(id, accountManager.getCurrentAccount().getPuid());
    }

    /**
     * Looked up by remind id alone, with no account scoping.
     */
    public RemindConfig getRemindConfig(long remindId) {
        return database.configDao().queryConfig(remindId);
    }
}
