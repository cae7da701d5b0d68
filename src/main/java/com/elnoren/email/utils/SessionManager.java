package com.elnoren.email.utils;

import javax.mail.Session;

/**
 * Holds the mail session of the bound account, set after a login, for the parts that read mail.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private Session session;

    private SessionManager() { }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized Session getSession() {
        return session;
    }

    public synchronized void setSession(Session session) {
        this.session = session;
    }
}
