/*
 * Opens a user's info screen for the CLIENT_OPEN_ABOUTUSER protocol by reading puid from the JSON
 * query and passing it as text to LoginInfoActivity.start. Empty queries return at once, and parse
 * exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER")
@NBSInstrumented
public class AboutUserHandler extends BaseJsProtocol {

    public AboutUserHandler(Activity activity, WebClient webClient) {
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
            // The puid is converted to a string, so a missing or non-numeric "puid" is passed as
            // "0"; the second argument is null.
            LoginInfoActivity.start(activity, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
