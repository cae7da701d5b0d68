package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.study.account.model.Account;

/**
 * Keeps the current account in SharedPreferences: its JSON, and apart from it the puid it was
 * saved for (AccountManager.isLoggedIn accepts the account only when both match).
 */
public class AccountStorage {
    private static final String PREFS_ACCOUNT = "study_account";
    private static final String PREFS_PUID = "study_account_puid";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PUID = "puid";

    private AccountStorage() {
    }

    /** The stored account, or null when none is stored or its JSON cannot be read. */
    public static Account getAccount(Context context) {
        String json = PreferencesUtil.getString(context, PREFS_ACCOUNT, KEY_ACCOUNT, null);
        if (EmptyUtil.isBlank(json)) {
            return null;
        }
        try {
            return GsonProvider.fromJson(json, Account.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveAccountJson(Context context, String json) {
        PreferencesUtil.putString(context, PREFS_ACCOUNT, KEY_ACCOUNT, json);
    }

    public static String getAccountPuid(Context context) {
        return PreferencesUtil.getString(context, PREFS_PUID, KEY_PUID, null);
    }

    public static void saveAccountPuid(Context context, String puid) {
        PreferencesUtil.putString(context, PREFS_PUID, KEY_PUID, puid);
    }

    public static void clearAccountPuid(Context context) {
        PreferencesUtil.clearPreferences(context, PREFS_PUID);
    }

    /** Drops the stored account. */
    public static void clearPrefs(Context context) {
        PreferencesUtil.clearPreferences(context, PREFS_ACCOUNT);
    }
}
