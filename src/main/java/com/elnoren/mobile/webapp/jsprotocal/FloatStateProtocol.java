/*
 * Replies to CLIENT_OPEN_GET_FLOATSTATE with {"floatState": true|false}, read from
 * ReadSubjectFloatManager for the hosting activity; the payload is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ReadSubjectFloatManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_GET_FLOATSTATE")
public class FloatStateProtocol extends BaseJsProtocol {
    public FloatStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            // Any exception from the lookup or from building the JSON is only logged, and no reply
            // is sent in that case.
            boolean floatEnable = ReadSubjectFloatManager.isFloatEnabled((Context) activity);
            JSONObject object = new JSONObject();
            object.put("floatState", floatEnable);
            triggerEvent(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
