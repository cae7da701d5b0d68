package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ReadSubjectFloatManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_SHOW_FLOAT_BALL {"show": 1|0}: shows the reading float set up by CLIENT_OPEN_FLOAT (only when it is enabled
 * and the overlay permission is granted) or hides it for now.
 */
@JsProtocol(protocolName = "CLIENT_SHOW_FLOAT_BALL")
public class FloatBallProtocol extends BaseJsProtocol {

    public FloatBallProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("show", 0) == 1) {
                ReadSubjectFloatManager.getInstance().showFloatView(activity);
            } else {
                ReadSubjectFloatManager.getInstance().hideFloatView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
