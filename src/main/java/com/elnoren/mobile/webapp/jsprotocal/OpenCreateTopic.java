/*
 * Opens CreateTopicActivity from a JSON payload. It converts groupInfo to a Group with the shared
 * Gson instance and packs that group, an optional TopicFolder built from folderId and the source
 * number into one Bundle under the "args" extra. Any exception during parsing or launch is caught
 * and printed, and then nothing starts.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopic extends BaseJsProtocol {
    public static final int TOPIC_TYPE = 1;

    public OpenCreateTopic(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            if (StringUtils.isBlank(data)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            String folderId = jsonObject.optString("folderId");
            JSONObject groupObject = jsonObject.optJSONObject("groupInfo");
            // source falls back to 0 when the key is missing or not numeric.
            int source = jsonObject.optInt("source", 0);
            Gson gson = GsonProvider.getGson();
            // The group JSON is re-serialized, through the instrumentation helper for a
            // JSONObject, and then parsed by Gson into Group.
            Group group = gson.fromJson(groupObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(groupObject) : groupObject.toString(),Group.class);
            Intent intent = new Intent(activity, CreateTopicActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            if (!StringUtils.isBlank(folderId)) {
                TopicFolder folder = new TopicFolder();
                // folderId must parse as an int: "12" gives a folder with id 12, while "abc"
                // throws and the catch drops the whole launch.
                folder.setId(Integer.valueOf(folderId));
                args.putParcelable("folder", folder);
            }
            args.putInt("source",source);
            // The receiver must read getBundleExtra("args"), since none of these values are
            // top-level extras.
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
