package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.ErrorMessageUtil;
import com.elnoren.study.account.model.Account;

/**
 * Takes the account loaded after a passport login: a complete account is saved as the current
 * one and the screen told of success; anything else fails the login.
 */
class SimpleLoginCallback implements ResultCallback<Account> {
    private Context appContext;
    private LoginListenerProxy listener;

    SimpleLoginCallback(Context context, LoginListenerProxy listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onSuccess(Account account) {
        if (account == null || EmptyUtil.isBlank(account.getUid()) || EmptyUtil.isBlank(account.getPuid())) {
            listener.onLoginFailure("[0106]" + appContext.getString(R.string.study_account_login_error));
            return;
        }
        AccountManager manager = AccountManager.getInstance();
        // applyAccount clears the login callback, so it is taken first.
        LoginListener loginListener = manager.getLoginCallback();
        manager.applyAccount(account);
        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    @Override
    public void onError(Throwable e) {
        String message = e instanceof PassportClient.RefusedException && EmptyUtil.isNotBlank(e.getMessage())
                ? e.getMessage() : ErrorMessageUtil.getErrorMessage(appContext, e);
        listener.onLoginFailure(message);
    }
}
