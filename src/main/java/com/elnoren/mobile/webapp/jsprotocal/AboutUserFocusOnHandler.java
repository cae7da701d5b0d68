/*
 * Opens the person-attention screen for the CLIENT_OPEN_ABOUTUSER_FOCUSON protocol. The flow
 * matches AboutUserFocusHandler: puid, realname and sex from the JSON query become an Account, the
 * puid is checked against the signed-in account, and PersonAttentionActivity is started, but here
 * with attentionType 2. Exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUSON")
@NBSInstrumented
public class AboutUserFocusOnHandler extends BaseJsProtocol {

    public AboutUserFocusOnHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            int puid = jsonObject1.optInt("puid");
            String realname = jsonObject1.optString("realname");
            int sex = jsonObject1.optInt("sex");
            // The flag turns true only when the puid as a string matches the current account's
            // puid exactly; a missing key gives 0, compared as "0".
            boolean isCurrentUser = false;
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                isCurrentUser = true;
            }

            // Only puid, name and sex are set on this Account before it is passed as the "user"
            // Parcelable.
            Account account = new Account();
            account.setPuid(puid + "");
            account.setName(realname);
            account.setSex(sex);
            openPersonAttention(activity, isCurrentUser, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPersonAttention(Activity activity, Boolean isCurrentUser, Account user) {
        Intent intent = new Intent(activity, PersonAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCurrentUser", isCurrentUser.booleanValue());
        bundle.putParcelable("user", user);
        // 1打开关注页面
        // 2打开粉丝页面
        bundle.putInt("attentionType", 2);
        // The three values are copied into top-level intent extras rather than nested under one
        // key.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
