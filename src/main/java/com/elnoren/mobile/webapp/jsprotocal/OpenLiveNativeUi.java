/*
 * Reads showInvite, source and sourceKey from the JSON payload and passes them with the activity
 * to LiveLauncher.launch; a parse failure is caught and only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_LIVE_NATIVEUI")
public class OpenLiveNativeUi extends BaseJsProtocol {
    /**
     * This is a separate copy of the activity, set in the constructor to the same object that is
     * also given to super.
     */
    private Activity activity;
    public OpenLiveNativeUi(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handleProtocol(String info) {
        openLive(info);
    }

    private void openLive(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            // Missing keys arrive as empty strings, since optString falls back to "".
            String showInvite = jsonObject.optString("showInvite");
            String source = jsonObject.optString("source");
            String sourceKey = jsonObject.optString("sourceKey");
            LiveLauncher.launch(activity, showInvite, source, sourceKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
