/*
 * Opens the person-attention screen for the CLIENT_OPEN_ABOUTUSER_FOCUS protocol. handleProtocol
 * reads puid, realname and sex from the JSON query, builds an Account from them and flags whether
 * the puid is the signed-in user's. openPersonAttention then starts PersonAttentionActivity with
 * attentionType 1. Exceptions are caught and printed, so a bad query opens nothing.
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

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUS")
@NBSInstrumented
public class AboutUserFocusHandler extends BaseJsProtocol {

    public AboutUserFocusHandler(Activity activity, WebClient webClient) {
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
            // isCurrentUser stays false unless the puid, as text, equals the current account's
            // puid; a missing puid parses as 0 and compares as "0".
            boolean isCurrentUser = false;
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                isCurrentUser = true;
            }

            // This Account carries only the three query fields and reaches the screen as a
            // Parcelable under "user".
            Account account = new Account();
            account.setPuid(puid + "");
            account.setName(realname);
            account.setSex(sex);
            openPersonAttention(activity, isCurrentUser, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPersonAttention(Activity activity, Boolean isCurrentUser, Account account) {
        Intent intent = new Intent(activity, PersonAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCurrentUser", isCurrentUser.booleanValue());
        bundle.putParcelable("user", account);
        // 1打开关注页面
        // 2打开粉丝页面
        bundle.putInt("attentionType", 1);
        // putExtras places the bundle's entries at the intent's top level, so the screen reads
        // them directly rather than from a nested bundle.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
