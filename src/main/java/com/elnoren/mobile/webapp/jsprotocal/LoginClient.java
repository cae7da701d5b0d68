/*
 * Builds on the login status check so that, when the page asks about a login the user hasn't
 * completed, the client first starts that login and answers later. handleLogin stores the payload
 * in pendingData. Paths that can answer at once call checkLoginStatus and clear it, while paths
 * that launch a login leave it for loginListener to replay after AccountManager reports success.
 * The listener is registered with the fragment in the constructor.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName= "CLIENT_LOGIN")
@NBSInstrumented
public class LoginClient extends LoginStatusClient {
    /**
     * Replays the stored payload once after a successful login, then clears it.
     */
    private StatusCallback loginListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            if (!TextUtils.isEmpty(pendingData)) {
                //登录成功后处理
                checkLoginStatus(pendingData);
                pendingData = null;
            }
        }
    };

    /**
     * Only one payload is held; a newer request overwrites an older one, so only the latest
     * waiting request gets an answer.
     */
    private String pendingData;

    public LoginClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        AccountManager.getInstance().addListener(getFragment(), loginListener);
    }

    @Override
    public void handleProtocol(String data) {
        handleLogin(data);
    }

    public void handleLogin(final String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        int loginTypeId;
        JSONObject jsonObject=null;
        String accountKey=null;
        try {
            jsonObject = NBSJSONObjectInstrumentation.init(data);
            accountKey = jsonObject.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unparseable payload returns before pendingData is set, so the page never gets an
        // answer.
        if (jsonObject == null) return;
        pendingData = data;
        // With an incomplete account, the answer is sent from the account check's dismiss
        // callback.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().checkAccount(getFragment(), new DismissCallback() {
                @Override
                public void onDismiss() {
                    checkLoginStatus(data);
                    pendingData = null;
                }
            });
        } else {
            // Without an accountKey, the status is answered at once for whatever loginId the
            // payload carries.
            if (EmptyUtil.isBlank(accountKey)) {
                checkLoginStatus(data);
                pendingData = null;
            }else {
                loginTypeId = AccountManager.getInstance().getLoginTypeId(accountKey);
                if (!AccountManager.getInstance().hasBoundAccount(loginTypeId)) {
                    // With no bound account the full login is launched, and with a bound account
                    // but no login id launchLoginIfNeeded is called; either way the answer waits
                    // for loginListener.
                    AccountManager.getInstance().launchLogin(loginTypeId);
                }else {
                    if (!AccountManager.getInstance().hasLoginId(loginTypeId)) {
                        AccountManager.getInstance().launchLoginIfNeeded(loginTypeId);
                    }else {
                        checkLoginStatus(data);
                        pendingData = null;
                    }
                }
            }
        }
    }
}
