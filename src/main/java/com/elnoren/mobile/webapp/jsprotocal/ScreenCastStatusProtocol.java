/*
 * Reports the current screen-cast state to the page. ScreenCastController2's getState value is
 * wrapped as {"status": state}, so state 2 yields {"status":2}, and sent through trigger under
 * this protocol's name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_CAST_STATUS")
public class ScreenCastStatusProtocol extends BaseJsProtocol {

    public ScreenCastStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        sendStatus(action);
    }

    private void sendStatus(String parms) {
        try {
            ScreenCastController2 controller = ScreenCastController2.getInstance();
            int state = controller.getState();
            JSONObject data = new JSONObject();
            data.put("status", state);
            trigger(protocolName, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
