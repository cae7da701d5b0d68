package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.study.account.model.Account;

/**
 * Takes the account of a login that continues the session or follows a certification URL: a
 * complete account becomes the current one; a refused session goes to the handler (by default, and
 * when no handler takes it, the user is logged out); an unreachable server leaves the stored
 * account as it is.
 */
class LoginCallback implements ResultCallback<Account> {
    private Context appContext;
    private DefaultAccountHandler handler;
    private AccountManager.LoginMethod method;

    LoginCallback(Context context, DefaultAccountHandler handler, AccountManager.LoginMethod method) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.method = method;
    }

    @Override
    public void onSuccess(Account account) {
        if (account == null || EmptyUtil.isBlank(account.getUid()) || EmptyUtil.isBlank(account.getPuid())) {
            refused();
            return;
        }
        AccountManager.getInstance().applyAccount(account);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof PassportClient.RefusedException) {
            refused();
        } else {
            AccountManager.getInstance().setLoginProcessing(false);
            handler.needsLogin();
        }
    }

    private void refused() {
        AccountManager.getInstance().setLoginProcessing(false);
        boolean isCertification = method == AccountManager.LoginMethod.URL_CERTIFICATION;
        if (!handler.openLink(null, isCertification) && !handler.replaceLink(null, isCertification)) {
            // With no handler to take it, the stale account is dropped here.
            AccountManager.getInstance().logout();
        }
    }
}
