/*
 * Opens a user's collection screen for the CLIENT_OPEN_ABOUTUSER_COLLECTION protocol.
 * handleProtocol parses puid and realname from the JSON query and compares the puid with the
 * signed-in account. A match opens ResourceActivity, and any other positive puid opens
 * ContainerFragmentActivity hosting ResourceListFragment for that user. Exceptions from parsing or
 * launching are caught and printed, so a bad query opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
@NBSInstrumented
public class AboutUserCollectionHandler extends BaseJsProtocol {

    public AboutUserCollectionHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        // An empty query returns before parsing, so no screen opens.
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            // optInt yields 0 when "puid" is missing or not numeric.
            int puid = jsonObject1.optInt("puid");
            String realname = jsonObject1.optString("realname");
            int sex = jsonObject1.optInt("sex");
            // The match is on text: puid 12345 becomes "12345" and must equal the account's puid
            // string exactly.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                openResources(activity);
            } else {
                // Only other users reach this branch; a puid of 0, as from a missing key, or a
                // negative one stops here without opening anything.
                if (puid <= 0) {
                    return;
                }
                openFavorites(activity, realname, puid + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openResources(Activity activity) {
        Intent intent = new Intent(activity, ResourceActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        // The flag travels inside a nested Bundle under "args", not as a top-level extra.
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    private void openFavorites(Activity activity, String title, String puid) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        // The fragment class is passed by name under "class", while the title, the fixed common
        // title and the puid go in a nested Bundle under "data".
        intent.putExtra("class", ResourceListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        bundle.putString("commonTitle", "收藏");
        bundle.putString("puid", puid);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }
}
