package com.elnoren.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Base of the small settings stores: static reads and writes of the app's default shared
 * preferences, and keys made per user.
 */
public class BaseSettings {

    protected static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The prefix followed by the current user's uid, so each user keeps a separate value.
     */
    protected static String buildKey(Context context, String prefix) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return prefix + (account == null ? "" : account.getUid());
    }

    protected static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    protected static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    protected static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    protected static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }
}
