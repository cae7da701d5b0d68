/*
 * Holds the recipient provider used for account info and contains the mail auto-login sequence.
 * Account info is read and saved through the provider, and getStudyUid turns a missing provider
 * into an empty string. When no session exists yet, autoLogin looks up the stored login token for
 * the account and fetches server details. It then loads recipients and logs in on a background
 * thread, storing the resulting session in AppConfig and SessionManager. Background sync and
 * notifications start after that step.
 */
package com.elnoren.email.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.data.AccountBindDao;
import com.elnoren.email.data.ServerInfoFetcher;
import com.elnoren.email.activity.DataCallback;
import com.elnoren.email.utils.LoadHelper;
import com.elnoren.email.utils.LogUtil;
import com.elnoren.email.utils.NotificationStarter;
import com.elnoren.email.utils.SessionHelper;
import com.elnoren.email.utils.SessionManager;
import com.elnoren.email.utils.SyncStarter;
import com.elnoren.email.utils.ThreadHelper;

import javax.mail.MessagingException;
import javax.mail.Session;

public class StudyUidManager {

    private static final String TAG = "StudyAccountHelper.class";

    private RecipientProvider provider;

    public static StudyUidManager getInstance() {
        return StudyAccountHolder.INSTANCE;
    }

    private static class StudyAccountHolder {
        private static StudyUidManager INSTANCE = new StudyUidManager();
    }

    private StudyUidManager() { }

    public void saveAccountInfo(Context context, String accountInfo) {
        if (provider != null) {
            provider.saveRecipients(context, accountInfo);
        }
    }

    /**
     * Returns null, not an empty string, while no provider is set.
     */
    public String readAccountInfo(Context context) {
        if (provider != null) {
            return provider.readRecipients(context);
        }
        return null;
    }

    /**
     * The app account the mail account is bound to: the provider's account info, "" while no
     * provider is set.
     */
    public String getStudyUid(Context context) {
        String accountInfo = readAccountInfo(context);
        return accountInfo == null ? "" : accountInfo;
    }

    public void setProvider(RecipientProvider provider) {
        this.provider = provider;
    }

    /**
     * Both hooks have empty bodies, so calling them has no effect.
     */
    public void onContextReady(final Context context) {
    }

    public void onAccountChanged(Context context, String newAccount) {
    }

    private void autoLogin(final Context context, String accountInfo) {
        try {
            // Login is attempted only while no session is stored; with an existing session, only
            // sync and notifications are started.
            if (AppConfig.SESSION == null) {
                LogUtil.log(TAG, "执行邮箱自动登录");
                String token = new AccountBindDao(context).getAccountToken(accountInfo);
                // A null or empty token skips login entirely, but sync and notifications below
                // still start.
                if (!TextUtils.isEmpty(token)) {
                    // Server info is fetched on the calling thread before the background task is
                    // queued, and the runnable only captures the result.
                    final ServerInfo serverInfo = fetchServerInfo(context, token);
                    ThreadHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Recipients are loaded on the worker thread before the login request
                            // starts.
                            RecipientStore.getInstance().loadRecipients(context);
                            new LoadHelper().login(serverInfo.getLoginName(), serverInfo.getPassword(), new DataCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    onLoginSuccess((Session) object);
                                }

                                @Override
                                public void onFailure(Object object) {
                                    onLoginError((MessagingException) object);
                                }

                                public void onLoginSuccess(Session object) {
                                    if (object != null) {
                                        // The session is stored in both AppConfig and
                                        // SessionManager, then SessionHelper is reset before it is
                                        // restored from this context.
                                        AppConfig.SESSION = object;
                                        SessionManager.getInstance().setSession(object);
                                        SessionHelper.reset();
                                        SessionHelper.restore(context);
                                        LogUtil.log(TAG, token + " Auto Login Success");
                                    }
                                }

                                public void onLoginError(MessagingException exception) {
                                    LogUtil.log(TAG, "Email Auto Login Failed" + Log.getStackTraceString(exception));
                                }
                            });
                        }
                    });
                }
            }
            // These run right after the background task is queued, without waiting for the login
            // result.
            startBackgroundSync(context);
            startNotifications(context);
        } catch (Exception e) {
            LogUtil.log(TAG, "Email Auto Login Failed" + Log.getStackTraceString(e));
        }
    }

    private void startBackgroundSync(Context context) {
        new SyncStarter(context).start();
    }

    private void startNotifications(Context context) {
        new NotificationStarter(context).start();
    }

    private ServerInfo fetchServerInfo(Context context, String accountInfo) {
        return new ServerInfoFetcher(context).fetch(accountInfo);
    }

}
