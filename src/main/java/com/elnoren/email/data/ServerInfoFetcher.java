package com.elnoren.email.data;

import android.content.Context;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.SessionHelper;

/**
 * The server info to log an account in with: the mail server settings of {@link AppConfig} and
 * the account's login name, with the password read from the module's preferences.
 */
public class ServerInfoFetcher {

    private final Context context;

    public ServerInfoFetcher(Context context) {
        this.context = context;
    }

    public ServerInfo fetch(String loginName) {
        ServerInfo info = new ServerInfo();
        info.setLoginName(loginName);
        info.setPassword(SessionHelper.readPassword(context, loginName));
        info.setServerName(AppConfig.mailServerName);
        info.setPort(AppConfig.mailServerPort);
        return info;
    }
}
