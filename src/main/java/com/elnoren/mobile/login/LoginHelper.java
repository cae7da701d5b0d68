package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * Login checks for screens: whether a real (non-guest) account is logged in, and ending the session
 * when the user switches to another account.
 */
public class LoginHelper {

    /**
     * True when a real account is logged in. Otherwise false, and unless silent the login screen
     * is opened.
     */
    public static boolean checkLogin(Context context, boolean silent) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null && !accountManager.isGuest()) {
            return true;
        }
        if (!silent && accountManager != null) {
            accountManager.startLogin();
        }
        return false;
    }

    /** The user switches accounts: the current session ends on this device. */
    public static void clearLoginState(Context context) {
        AccountManager.getInstance().logout();
    }
}
