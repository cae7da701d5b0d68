/*
 * Handles CLIENT_USER_SUBSCRIBES by reading userInfo.uid and userInfo.realName from the JSON
 * parameter. It opens ContainerFragmentActivity to host ResourceListFragment, passing the
 * fragment's class name in "class" and a bundle with uid and name in "data". Empty input is
 * ignored; a missing userInfo object throws inside the try, so nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesProtocol extends BaseJsProtocol {

    public UserSubscribesProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(param);
            JSONObject jInfo = jObj.optJSONObject("userInfo");
            // optString turns a missing uid or realName into "" rather than null.
            String uid = jInfo.optString("uid");
            String name = jInfo.optString("realName");
            openContainer(uid, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openContainer(String uid, String name) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        // The container receives the fragment by class name and its arguments under "data"; these
        // keys must match what the container reads.
        intent.putExtra("class", ResourceListFragment.class.getName());
        Bundle extras = new Bundle();
        extras.putString("uid", uid);
        extras.putString("name", name);
        intent.putExtra("data", extras);
        activity.startActivity(intent);
    }
}
