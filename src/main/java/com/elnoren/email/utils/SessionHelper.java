package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.email.bean.MailAuthenticator;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.config.Constants;

import java.util.Properties;

import javax.mail.Session;

/**
 * Builds mail sessions for the mail server of {@link AppConfig} and keeps the bound account's
 * login name and password. The credentials go to the module's preferences ("spConfigInfo") only,
 * and only once {@link #init(Context)} follows a login that gave a session.
 */
public class SessionHelper {

    private static Context context;
    private static String pendingLoginName;
    private static String pendingPassword;

    public static Session createSession(String loginName, String password) {
        String protocol = AppConfig.mailStoreProtocol;
        Properties props = new Properties();
        props.put("mail.store.protocol", protocol);
        props.put("mail." + protocol + ".host", AppConfig.mailServerName);
        props.put("mail." + protocol + ".port", String.valueOf(AppConfig.mailServerPort));
        props.put("mail." + protocol + ".user", loginName);
        props.put("mail." + protocol + ".connectiontimeout", "15000");
        props.put("mail." + protocol + ".timeout", "30000");
        return Session.getInstance(props, new MailAuthenticator(loginName, password));
    }

    /** Keeps the credentials of the login under way; {@link #init(Context)} stores them. */
    public static synchronized void saveCredentials(String loginName, String password) {
        pendingLoginName = loginName;
        pendingPassword = password;
    }

    /** Drops the helper's context; credentials kept by saveCredentials stay until init. */
    public static synchronized void clear() {
        context = null;
    }

    /** Stores the kept credentials as the bound account's, and keeps the context. */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (pendingLoginName != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SP_CONFIG_INFO, Context.MODE_PRIVATE).edit();
            editor.putString(Constants.SP_USER_NAME, pendingLoginName);
            editor.putString(Constants.SP_PASSWORD, pendingPassword);
            editor.commit();
        }
        pendingLoginName = null;
        pendingPassword = null;
    }

    /** Forgets the context and any credentials not yet stored. */
    public static synchronized void reset() {
        context = null;
        pendingLoginName = null;
        pendingPassword = null;
    }

    /** Takes the context back after a reset; the stored credentials are read from preferences. */
    public static synchronized void restore(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The stored password of the bound account, "" when none or another account is bound. */
    public static String readPassword(Context ctx, String loginName) {
        PreferenceHelper prefs = new PreferenceHelper(ctx, Constants.SP_CONFIG_INFO);
        return loginName != null && loginName.equals(prefs.getString(Constants.SP_USER_NAME))
                ? prefs.getString(Constants.SP_PASSWORD) : "";
    }
}
