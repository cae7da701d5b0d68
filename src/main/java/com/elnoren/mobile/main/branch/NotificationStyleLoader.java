/*
 * Fetches or sets the notification display style for the current account on a background thread
 * and reports back through StyleCallback on the thread that built the loader. Each load method
 * reads the account on the calling thread, issues an HTTP GET, stores the raw body in a fresh
 * Result and lets parseStyleResponse fill in the status. That method then updates the shared
 * SettingStatusStore mode or records the error message. The callback is posted through the Handler
 * and reads the listener at delivery time.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NotificationStyleLoader {
    private Handler handler;

    private StyleCallback listener;

    public NotificationStyleLoader() {
        // Binds to the constructing thread's Looper; construct the loader on the main thread so
        // callbacks arrive there.
        handler = new Handler();
    }

    public void loadStyle(final Context context) {
        // Read before the thread starts, so a later account switch does not change which account
        // this request uses.
        final Account account = AccountManager.getInstance().getCurrentAccount();
        final Result result = new Result();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.imUserInfoUrl(account.getPuid());
                try {
                    String json = NetworkUtils.httpGet(url);
                    result.setRawData(json);
                    parseStyleResponse(context, account, json, result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStyleLoaded(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A network failure ends here: no callback is posted, so listeners receive no
                    // signal.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Differs from loadStyle only in the URL, which carries styleId, and in firing onStyleUpdated.
     */
    public void loadStyleById(final Context context, final int styleId) {
        final Account account = AccountManager.getInstance().getCurrentAccount();
        final Result result = new Result();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.setNotificationUrl(account.getPuid(), styleId);
                try {
                    String json = NetworkUtils.httpGet(url);
                    result.setRawData(json);
                    parseStyleResponse(context, account, json, result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStyleUpdated(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void parseStyleResponse(Context context, Account account, String resultStr, Result result) {
        try {
            JSONObject root = new JSONObject(resultStr);
            // Status is set before the body is read, so if msg is missing, the exception is caught
            // below but the Result still reports 1.
            int status = root.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                JSONArray settingArr = root.optJSONObject("msg").getJSONArray("entities");
                if (settingArr.length() > 0) {
                    JSONObject styleObj = settingArr.getJSONObject(0);
                    // Example: entities [{"notification_display_style":2}] set the shared mode to
                    // 2 and persist it under the detail key plus uid; an empty entities array
                    // leaves both untouched.
                    SettingStatusStore.messageDetailMode = styleObj.optInt("notification_display_style");
                    SettingStatusStore.putStatus(context, SettingStatusStore.NOTICE_DETAIL_STATE_KEY + account.getUid(), SettingStatusStore.messageDetailMode);
                }
            } else {
                result.setMessage(root.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(StyleCallback listener) {
        this.listener = listener;
    }

    public interface StyleCallback {
        void onStyleLoaded(Result result);

        void onStyleUpdated(Result result);
    }
}
