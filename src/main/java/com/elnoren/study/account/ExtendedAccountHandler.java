package com.elnoren.study.account;

/**
 * The app's account handler, given to AccountManager.init: besides login outcomes it opens the
 * login, certification and web screens (see DefaultAccountNavigator).
 */
public interface ExtendedAccountHandler extends AccountHandler {

    void showUrl(String showTitle, String url);

    /** Opens the login screen again. */
    void reload();

    /** Sends the user to log in, or to certification when the account is complete. */
    void logout();

    /** Opens a login or certification URL. */
    void openUrl(String url);

    /** The activity that shows certification URLs, or null for the default one. */
    Class getActivityClass();
}
