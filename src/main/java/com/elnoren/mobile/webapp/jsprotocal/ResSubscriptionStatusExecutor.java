/*
 * Tells the page whether the current account has subscribed to a resource. Each call starts a new
 * thread that looks the resource up by cataid and key in a DAO and adds status 1 or 0 to the
 * request JSON. The reply is posted to the main thread through mainHandler, where it is sent only
 * if dialogFragment is still added.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.log.CLog;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusExecutor extends BaseJsProtocol {

    private Handler mainHandler;
    private Context appContext;

    public ResSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        mainHandler = new Handler(Looper.getMainLooper());
        appContext = activity.getApplicationContext();
    }

    @Override
    public void handleProtocol(final String request) {
        try {
            // A thread per request keeps the DAO lookup off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processSubscription(request);
                }
            }).start();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }


    public void processSubscription(final String request) {
        if (StringUtils.isBlank(request)) {
            return;
        }
        final String json;
        try {
            JSONObject json2 = new JSONObject(request);
            final int status = isResourceSubscribed(json2.optString("cataid"), json2.optString("key")) ? 1 : 0;
            json2.put("status", status);
            json = json2.toString();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A reply arriving after the dialog fragment was removed is discarded without
                    // notice.
                    if (dialogFragment != null && dialogFragment.isAdded()) {
                        trigger(getProtocolName(), json);
                        CLog.debug(getProtocolName() + " : " + json);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isResourceSubscribed(String cataid, String key) {
        // The cataid 100000002 routes to CourseResourceDao and every other value to ResourceDao;
        // both are queried with the current account's uid.
        if (StringUtils.isEqual(cataid, "100000002")) {
            return CourseResourceDao.getInstance(appContext).exists(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
        } else {
            return ResourceDao.getInstance(appContext).exists(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
        }
    }


}
