/*
 * Opens the resources of a group topic: the topic id is read from Groupbbsid and the group id from
 * GroupId, and both are passed to GroupNavigator.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_GROUPRES")
public class OpenGroupResource extends BaseJsProtocol {
    public OpenGroupResource(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        try {
            // Missing keys become empty strings and are passed on as they are, while unparsable
            // input is only logged.
            JSONObject jsContent = new JSONObject(paramJson);
            String bbsId = jsContent.optString("Groupbbsid");//小组内话题ID
            String groupId = jsContent.optString("GroupId");//小组ID

            GroupNavigator.openGroupResourceFromTopic(activity, groupId, bbsId, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
