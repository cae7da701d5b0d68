/*
 * Opens a user's shared activity list for the CLIENT_OPEN_ABOUTUSER_USAGELOG protocol.
 * handleProtocol reads puid and sex from the JSON query, chooses a title string resource and
 * passes it with the puid to SharedListLauncher.openSharedList. Exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.sharedlist.SharedListLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
@NBSInstrumented
public class AboutUserUsageLogHandler extends BaseJsProtocol {

    public AboutUserUsageLogHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            int puid = jsonObject1.optInt("puid");
            int sex = jsonObject1.optInt("sex");
            String title;
            // A matching puid picks myAction regardless of sex. Otherwise sex 0 picks herAction, 1
            // picks hisAction, and anything else, such as 2, picks taAction; a missing "sex"
            // counts as 0.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAction);
            } else {
                if (sex == 0) {
                    title = activity.getString(R.string.something_xuexitong_herAction);
                } else if (sex == 1) {
                    title = activity.getString(R.string.something_xuexitong_hisAction);
                } else {
                    title = activity.getString(R.string.something_xuexitong_taAction);
                }
            }
            // The third argument is null and the puid goes as text, so a missing "puid" arrives as
            // "0".
            SharedListLauncher.openSharedList(activity, title, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
