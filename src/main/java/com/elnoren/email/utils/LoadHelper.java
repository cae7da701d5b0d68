package com.elnoren.email.utils;

import com.elnoren.email.activity.DataCallback;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Logs in to the mail server: a session counts only once its store connects with the account's
 * credentials. Runs on the caller's thread.
 */
public class LoadHelper {

    /** Returns the session after a connect with its credentials; throws when the server refuses. */
    public Session load(Session session) throws MessagingException {
        Store store = session.getStore();
        store.connect();
        store.close();
        return session;
    }

    public void login(String loginName, String password, DataCallback<MessagingException, Session> callback) {
        Session session;
        try {
            session = load(SessionHelper.createSession(loginName, password));
        } catch (MessagingException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(session);
    }
}
