/*
 * Opens the rank list web page for the CLIENT_OPEN_ABOUTUSER_READTIME protocol, but only when the
 * puid in the JSON query matches the signed-in account. For any other puid the request returns
 * silently, and exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
@NBSInstrumented
public class AboutUserReadTimeHandler extends BaseJsProtocol {

    public AboutUserReadTimeHandler(Activity activity, WebClient webClient) {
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
            // There is no branch for other users, so any non-matching puid opens nothing.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                openWebAppViewer(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWebAppViewer(Activity activity) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // The URL is fetched from ApiUrls.rankListUrl() at each launch, and useClientTool is sent
        // as the int 1.
        intent.putExtra("url", ApiUrls.rankListUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }
}
