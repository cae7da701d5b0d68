/*
 * Starts a URL-based login requested by the web page and reacts when it succeeds. handleProtocol
 * registers loginListener with the account manager, stores retainStatus and then starts the login
 * with loginUrl. When the login succeeds, the listener either keeps the user on the page and sends
 * {"status":1}, or opens the main tab screen, depending on retainStatus.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆
 */
@JsProtocol(protocolName = "CLIENT_THIRD_LOGIN")
@NBSInstrumented
public class ThirdLoginProtocol extends BaseJsProtocol {
    /**
     * Written by each request and read later in the success callback; a second request that
     * arrives before the first login finishes changes which path that login takes.
     */
    private int retainStatus;

    public ThirdLoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // The callback is registered before the login starts, so a success is delivered to
            // loginListener.
            AccountManager.getInstance().setLoginCallback(getFragment(), loginListener);
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            json.optString("name");
            String loginUrl = json.optString("loginUrl");
            // A missing key gives 0, which leads to the main-tab navigation path.
            retainStatus = json.optInt("retainStatus");
            AccountManager.getInstance().loginByUrl(loginUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private StatusCallback loginListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            RunUtil.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    // Without a web client the callback stops completely, so neither the reply nor
                    // the navigation happens.
                    if (webClient == null)
                        return;
                    webClient.hideLoading();
                    if (retainStatus == 1) {
                        JSONObject result = new JSONObject();
                        result.put("status", 1);
                        trigger("CLIENT_THIRD_LOGIN", (result instanceof JSONObject) ?
                                NBSJSONObjectInstrumentation.toString(result) : result.toString());
                    } else {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(ThirdLoginProtocol.this.getActivity(), MainTabActivity.class);
                        // With CLEAR_TOP plus SINGLE_TOP, an existing MainTabActivity in the task
                        // is brought forward and the activities above it are finished, instead of
                        // a new instance being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    };

}
