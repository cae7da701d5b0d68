/*
 * Lets the page open the topic editor and receive the new topic back. handleProtocol first
 * requires a complete user name. It then builds a Group from the payload's GroupId and Groupbbsid
 * and starts TopicEditorActivity for a result from the hosting fragment, using
 * WRITE_TOPIC_REQUEST. onActivityResult reads NewTopicJson from the returned args bundle and sends
 * it to the page through the web client, under this handler's protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WRITE_TOPIC")
@NBSInstrumented
public class WriteTopicHandler extends BaseJsProtocol {
    /**
     * Links the editor launch in handleProtocol to the result matched in onActivityResult.
     */
    public static final int WRITE_TOPIC_REQUEST = 0XFF89;

    public WriteTopicHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        if (StringUtils.isEmpty(protocol)) {
            return;
        }
        try {
            // When requireCompleteUserName returns false, the message is dropped before the
            // payload is parsed.
            if (!CompleteUserNameGuard.requireCompleteUserName(activity, false)) {
                return;
            }

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(protocol);
            // Missing keys give 0 or empty strings, so the editor opens with blank group fields
            // instead of failing.
            int inputType = jsonObject.optInt("inputType");
            String groupId = jsonObject.optString("GroupId");
            String bbsId = jsonObject.optString("Groupbbsid");
            String flagInfo = jsonObject.optString("flagInfo");
            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(bbsId);
            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle bundle = new Bundle();
            // All values travel in a nested bundle under the extra key args, the same key that
            // onActivityResult reads the result from.
            bundle.putInt("from", 1);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putString("flagInfo", flagInfo);
            intent.putExtra("args", bundle);
            // Started from the fragment, so the editor's result is delivered to that fragment.
            getFragment().startActivityForResult(intent, WRITE_TOPIC_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for this request code is passed on; a cancelled
        // editor sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == WRITE_TOPIC_REQUEST && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                String result = bundle.getString("NewTopicJson");
                if (!StringUtils.isEmpty(result)) {
                    try {

                        JSONObject jsonResult = new JSONObject();
                        // The topic JSON is stored as a string value, not a nested object. For
                        // example, {"id":1} is sent as {"jsonResult":"{\"id\":1}"}, so the page
                        // must parse it a second time.
                        jsonResult.put("jsonResult", result);
                        webClient.sendJsResult(protocolName, jsonResult.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
