package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Gives the current user's role. The role comes from the roleid of the logged-in account as the
 * server sent it; a guest or incomplete account has no role (null), and a missing or unreadable
 * roleid is role 0, which grants nothing.
 */
public class UserAuthManager {

    private static UserAuthManager instance;

    private UserAuthManager() {
    }

    public static synchronized UserAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    public CurrentUserAuth getCurrentAuth() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null || accountManager.isAccountIncomplete()) {
            return null;
        }
        Account account = accountManager.getCurrentAccount();
        int role = 0;
        String roleid = account.getRoleid();
        if (!TextUtils.isEmpty(roleid)) {
            try {
                role = Integer.parseInt(roleid.trim());
            } catch (NumberFormatException e) {
                role = 0;
            }
        }
        return new CurrentUserAuth(account.getPuid(), role);
    }
}
