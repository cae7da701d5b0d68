package com.elnoren.study.account;

/**
 * Handles the outcome of a login that continues a session or follows a certification URL. Each
 * method returns true when it handled the event (see DefaultAccountHandler).
 */
public interface AccountHandler {

    /** Such a login is about to begin. */
    boolean isReady();

    /** The server could not be reached; the login has to be repeated. */
    boolean needsLogin();

    /** The server refused the session; url is the certification URL the login followed, if any. */
    boolean openLink(String url, boolean isCertification);

    /** Called when openLink did not handle a refusal: the session is over. */
    boolean replaceLink(String url, boolean isCertification);
}
