package com.elnoren.study.account;

import com.elnoren.library.util.EmptyUtil;

/**
 * Passes the steps of a passport login on: the account is loaded through AccountManager, pages
 * go to the app's account handler, and the outcome to the screen's LoginListener.
 */
class LoginListenerProxy {
    // Set once the account of this login was asked for, so it is asked for only once.
    private boolean accountRequested;

    /** A new login begins: what the last one left is dropped. */
    void onLoginCancel() {
        accountRequested = false;
    }

    void onLoginProgress(String loginName) {
        LoginListener listener = AccountManager.getInstance().getLoginCallback();
        if (listener != null) {
            listener.onLoginProgress(loginName);
        }
    }

    /** The passport named the URL of the new session's account: it is loaded from there. */
    void savePassportResult(PassportResult result) {
        accountRequested = true;
        AccountManager.getInstance().handlePassportResult(result);
    }

    void showUrl(String title, String url) {
        ExtendedAccountHandler handler = AccountManager.getInstance().getLoginHandler();
        if (handler != null && EmptyUtil.isNotBlank(url)) {
            handler.showUrl(title, url);
        }
    }

    /** The passport offers to bind a unit account; the user may skip it (ignoreUrl). */
    void onLoginRedirect(String bindUrl, String ignoreUrl) {
        showUrl(null, EmptyUtil.isNotBlank(bindUrl) ? bindUrl : ignoreUrl);
    }

    /**
     * The passport took the login. The user counts as logged in only once the session's account
     * is loaded and saved, so when it was not asked for yet it is loaded first, and the listener
     * hears of success from SimpleLoginCallback.
     */
    void onLoginSuccess() {
        AccountManager manager = AccountManager.getInstance();
        if (!accountRequested && manager.isLoginProcessing()) {
            accountRequested = true;
            manager.loadSessionAccount(this);
            return;
        }
        LoginListener listener = manager.getLoginCallback();
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    void onLoginFailure(String message) {
        AccountManager manager = AccountManager.getInstance();
        manager.setLoginProcessing(false);
        LoginListener listener = manager.getLoginCallback();
        if (listener != null) {
            listener.onLoginFailure(message);
        }
    }
}
