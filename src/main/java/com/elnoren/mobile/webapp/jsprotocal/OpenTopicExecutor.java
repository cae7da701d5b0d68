/*
 * Opens a discussion topic and refreshes the page when the topic screen asks for it.
 * handleProtocol turns the JSON ids into Group and Topic objects for
 * TopicManager.buildTopicIntent, then starts TopicBodyActivity through the fragment with an args
 * bundle. onActivityResult sends CLIENT_REFRESH_EVENT back only when the request code matches, the
 * result is RESULT_OK and the canRefresh extra is true.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_TOPIC")
@NBSInstrumented
public class OpenTopicExecutor extends BaseJsProtocol {

    public static final int REQUEST_CODE_TOPIC = 65433;

    public OpenTopicExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {

        if (StringUtils.isEmpty(data)) {
            return;
        }

        try {

            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String gid = json.optString("GroupId");
            String bbsid = json.optString("Groupbbsid");
            // optLong returns 0 for a missing TopicId, and the topic is still opened, with id 0.
            long tid = json.optLong("TopicId");
            int source = json.optInt("source");

            Topic topic = new Topic();
            topic.setId(tid);
            Group group = new Group();
            group.setId(gid);
            group.setBbsid(bbsid);
            TopicArgsBean arg = new TopicArgsBean(group, topic, 4);
            if (source == 2) {
                arg.setFrom(8);
            }

            TopicManager.getInstance().buildTopicIntent(getActivity(), arg);

            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle bud = new Bundle();
            // Source 2 maps to from 8. Source 1 and every other value, including a missing key
            // read as 0, map to 4.
            if (source == 2) {
                bud.putInt("from", 8);
            } else if (source == 1) {
                bud.putInt("from", 4);
            }else {
                bud.putInt("from", 4);
            }
            bud.putString("groupId", gid);
            bud.putString("groupBBSId", bbsid);
            bud.putLong("topicId", tid);
            intent.putExtra("args", bud);
            // Started from the fragment with REQUEST_CODE_TOPIC, the code that onActivityResult
            // checks for.
            getFragment().startActivityForResult(intent, REQUEST_CODE_TOPIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null, and canRefresh defaults to false, so a result without that extra
        // sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TOPIC && data != null && data.getBooleanExtra("canRefresh", false)) {
            webClient.sendEvent("CLIENT_REFRESH_EVENT");
        }
    }
}
