/*
 * Applies a web request that sets the screen-cast control flag. The enabled value from the action
 * JSON is stored in params when params exists. The raw data is then passed to the dialog fragment,
 * if there is one, to update its controls.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_CAST_CONTROL")
public class ScreenCastControlProtocol extends BaseJsProtocol {
    public ScreenCastControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        applyScreenCastControl(action);
    }

    private void applyScreenCastControl(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            // A missing key gives 0. An unparsable string throws before params or the dialog are
            // touched.
            int enabled = jObject.optInt("enabled");

            /*设置控制标志*/
            if (params != null) {
                params.setScreenCastControl(enabled);
            }

            updateControls(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateControls(String data) {
        if (dialogFragment != null) {
            dialogFragment.updateScreenCastControl(data);
        }
    }
}
