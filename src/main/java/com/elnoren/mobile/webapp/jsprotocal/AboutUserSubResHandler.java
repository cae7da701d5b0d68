/*
 * Opens a user's subscribed resources for the CLIENT_OPEN_ABOUTUSER_SUBRES protocol.
 * handleProtocol reads puid and sex from the JSON query, chooses a name string and hands both to
 * ResourceSubResLauncher.openSubRes. Exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.ResourceSubResLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
@NBSInstrumented
public class AboutUserSubResHandler extends BaseJsProtocol {

    public AboutUserSubResHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            int puid = jsonObject1.optInt("puid");
            int sex = jsonObject1.optInt("sex");
            String rawName = "";
            // The signed-in user's own puid leaves the name empty. For others, a fixed pronoun
            // string is chosen by sex 0, 1 or any other value, and a missing "sex" counts as 0.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                rawName = "";
            } else {
                if (sex == 0) {
                    rawName = "她";
                } else if (sex == 1) {
                    rawName = "他";
                } else {
                    rawName = "ta";
                }
            }
            // The second argument is null and the last is 0 on every call from here; the puid goes
            // as text, so a missing one is "0".
            ResourceSubResLauncher.openSubRes(activity, null, puid + "", rawName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
