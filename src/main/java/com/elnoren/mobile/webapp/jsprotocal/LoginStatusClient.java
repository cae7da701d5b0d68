/*
 * Answers a web page's question about whether a login type is signed in. The request JSON is sent
 * back through triggerEvent with a "status" field of 1 or 0 added. LoginClient reuses
 * checkLoginStatus for its own deferred answers.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName= "CLIENT_LOGIN_STATUS")
@NBSInstrumented
public class LoginStatusClient extends BaseJsProtocol {

    public LoginStatusClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        checkLoginStatus(data);
    };

    public void checkLoginStatus(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        // No answer is sent while the fragment is missing or finishing.
        if(getFragment() == null || getFragment().isFinishing()) {
            return;
        }

        try {
            JSONObject args = NBSJSONObjectInstrumentation.init(data);
            String accountKey = args.optString("accountKey");
            // "loginId" defaults to 0 when absent; a non-blank "accountKey" overrides it.
            int loginTypeId=args.optInt("loginId");
            boolean isLogin;
			// An incomplete account always reports 0.
			if (AccountManager.getInstance().isAccountIncomplete()) {
			    isLogin = false;
			}else if (EmptyUtil.isNotBlank(accountKey)) {
                loginTypeId = AccountManager.getInstance().getLoginTypeId(accountKey);
                isLogin= AccountManager.getInstance().hasBoundAccount(loginTypeId) &&
                        AccountManager.getInstance().hasLoginId(loginTypeId);
            }else {
                isLogin= AccountManager.getInstance().hasBoundAccount(loginTypeId) &&
                        AccountManager.getInstance().hasLoginId(loginTypeId);
            }
            // The other request fields come back unchanged, e.g. {"accountKey":"x"} with a bound
            // account and login id becomes {"accountKey":"x","status":1}.
            args.put("status", (isLogin) ? 1 : 0);
            triggerEvent(args.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
