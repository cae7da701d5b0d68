/*
 * Turns a CLIENT_CLASS_GROUP_TASK message from the web page into navigation. The JSON payload's
 * key and needLoad values are copied into a bundle, and MissionEditorFragment is opened as a
 * swipe-back fragment through ActivityLauncher.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.editor.MissionEditorFragment;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(
        protocolName = "CLIENT_CLASS_GROUP_TASK")
@NBSInstrumented
public class ClassGroupTaskHandler extends BaseJsProtocol {
    public ClassGroupTaskHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        // A null or empty payload is dropped before parsing, so nothing opens.
        if (StringUtils.isEmpty(protocol)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(protocol);
            String key = jsonObject.optString("key");
            // optInt yields 0 when needLoad is absent or not numeric, so the editor receives 0
            // instead of the launch failing.
            int needLoad = jsonObject.optInt("needLoad");
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MissionEditorFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putInt("needLoad", needLoad);
            intent.putExtras(bundle);
            ActivityLauncher.launchSwipeBackFragment(getActivity(), intent);
        } catch (Exception e) {
            // Malformed JSON or a launch error is only printed; the page gets no reply either way.
            e.printStackTrace();
        }
    }
}
