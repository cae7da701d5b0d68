/*
 * Lets the web page switch the floating button on or off. The page's JSON supplies an image URL, a
 * target URL and a show flag. All three are saved through the float manager first. The current
 * float view is then hidden, and when the flag is false the view is also destroyed. onDestroy has
 * no state of its own to release.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ReadSubjectFloatManager;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启关闭悬浮窗按钮
 */
@JsProtocol(protocolName = "CLIENT_OPEN_FLOAT")
@NBSInstrumented
public class OpenFloatProtocol extends BaseJsProtocol {

    public OpenFloatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(data);
            String specialImageUrl = object.optString("specialImageUrl");
            String specialUrl = object.optString("specialUrl");
            // The key is read exactly as "folatValue"; a missing key gives false, so the config is
            // saved as hidden and the view is destroyed below.
            boolean isShow = object.optBoolean("folatValue", false);
            ReadSubjectFloatManager.saveConfig(activity, specialImageUrl, specialUrl, isShow);
            // Hiding happens on every call, before the flag is checked, so a true flag also leaves
            // the view hidden at this point; only a false flag goes on to destroy it.
            ReadSubjectFloatManager.getInstance().hideFloatView();
            if (!isShow) {
                ReadSubjectFloatManager.getInstance().destroyFloatView();
            }
        } catch (JSONException e) {
            // Malformed JSON fails in the parse before saveConfig, so nothing is saved and the
            // float view is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }
}
