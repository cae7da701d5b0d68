/*
 * Each of the four methods asks the screen handler first. The app handler is asked only when the
 * screen has none or returned false, and the result is false when neither handles the event. Both
 * are looked up from AccountManager on every call, so a handler set or cleared later takes effect
 * at once.
 */
package com.elnoren.study.account;

/**
 * Hands each login outcome to the handler a screen set (AccountManager.setAccountListener) and,
 * when there is none or it did not handle it, to the app's handler given to AccountManager.init.
 */
class DefaultAccountHandler implements AccountHandler {

    private AccountHandler screenHandler() {
        return AccountManager.getInstance().getAccountListener();
    }

    private AccountHandler appHandler() {
        return AccountManager.getInstance().getLoginHandler();
    }

    @Override
    public boolean isReady() {
        AccountHandler screen = screenHandler();
        // Short-circuit: once the screen handler returns true, the app handler is never asked.
        if (screen != null && screen.isReady()) {
            return true;
        }
        AccountHandler app = appHandler();
        return app != null && app.isReady();
    }

    @Override
    public boolean needsLogin() {
        AccountHandler screen = screenHandler();
        if (screen != null && screen.needsLogin()) {
            return true;
        }
        AccountHandler app = appHandler();
        return app != null && app.needsLogin();
    }

    @Override
    public boolean openLink(String url, boolean isCertification) {
        AccountHandler screen = screenHandler();
        if (screen != null && screen.openLink(url, isCertification)) {
            return true;
        }
        AccountHandler app = appHandler();
        // LoginCallback calls replaceLink only when this returns false.
        return app != null && app.openLink(url, isCertification);
    }

    @Override
    public boolean replaceLink(String url, boolean isCertification) {
        AccountHandler screen = screenHandler();
        if (screen != null && screen.replaceLink(url, isCertification)) {
            return true;
        }
        AccountHandler app = appHandler();
        // False here makes LoginCallback log the user out.
        return app != null && app.replaceLink(url, isCertification);
    }
}
