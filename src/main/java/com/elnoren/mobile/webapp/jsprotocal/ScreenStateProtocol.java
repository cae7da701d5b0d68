/*
 * Answers the page's query on whether its dialog is full screen. The request body is ignored, and
 * the reply carries "stateFlag" 1 or 0 from dialogFragment.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_STATE")
public class ScreenStateProtocol extends BaseJsProtocol {

    public ScreenStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Without a dialog fragment the page still gets a reply, but as an empty object with
            // no "stateFlag".
            if (dialogFragment != null) {
                jsonObject.put("stateFlag", dialogFragment.isFullScreen() ? 1 : 0);
            }
            trigger(protocolName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
