/*
 * Opens a user's list of subscribed resources. handleProtocol takes uid, puid and uname from the
 * JSON payload, and openSubscription compares the ids with the current account. A match on either
 * id opens ResourceActivity with a back button; otherwise ContainerFragmentActivity hosts
 * ResourceListFragment for that other user.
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

@JsProtocol(value = "CLIENT_OPEN_SUBS")
@NBSInstrumented
public class OpenSubscriptionExecutor extends BaseJsProtocol {

    public OpenSubscriptionExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            if (!StringUtils.isEmpty(data)) {
                JSONObject json = NBSJSONObjectInstrumentation.init(data);
                // optString gives empty strings for missing keys, so absent ids reach
                // openSubscription as "" rather than null.
                String uid = json.optString("uid");
                String puid = json.optString("puid");
                String uname = json.optString("uname");
                // 资源订阅用户
                openSubscription(uid, puid, uname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开订阅列表
     * @param uid 用户ID
     * @param uname 用户名称
     */
    private void openSubscription(String uid, String puid, String uname) {
        boolean flag = false;

        // A match on either id is enough; e.g. an empty uid with a matching puid still counts as
        // the current user.
        if (StringUtils.isEqual(uid, AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            flag = true;
        }
        if (flag) {
            Intent intent = new Intent(activity, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", ResourceListFragment.class.getName());
            Bundle bundle = new Bundle();
            // uid takes precedence: puid is passed only when uid is empty, so the fragment
            // receives exactly one of the two keys, along with the name.
            if (!StringUtils.isEmpty(uid)) {
                bundle.putString("uid", uid);
            } else {
                bundle.putString("puid", puid);
            }
            bundle.putString("name", uname);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        }
    }
}
