/*
 * Answers the CLIENT_SCREEN_CAST_STATUS message by reading ScreenCastController2's current state
 * and sending it back to the page as a status field through triggerJs, under the same handler
 * name.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class ScreenCastStatusHandler extends BaseJsBridge {

    public ScreenCastStatusHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_SCREEN_CAST_STATUS";
    }

    @Override
    public void onMessage(String data) {

        sendCastStatus(data);
    }

    /**
     * The incoming data is not read, so every message gets the same reply shape. A failure before
     * triggerJs is only logged, and no reply is sent.
     */
    private void sendCastStatus(String data) {
        try {
            int status = ScreenCastController2.getInstance().getState();
            JSONObject json = new JSONObject();
            json.put("status", status);
            triggerJs(handlerName, json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
