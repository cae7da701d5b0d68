/*
 * Adds or clears the window's full-screen flag on the page's activity. It also records the sent
 * value in the viewer's parameters, when there are any.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_FULL_SCREEN {"fullScreen": 1|0}: hides or shows the status bar over the page and records the choice in the
 * viewer's parameters.
 */
@JsProtocol(protocolName = "CLIENT_FULL_SCREEN")
public class FullScreenProtocol extends BaseJsProtocol {

    public FullScreenProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // An absent or non-numeric value reads as 0, and every value but 1 (2, for example)
            // clears the flag.
            int fullScreen = object.optInt("fullScreen", 0);
            if (fullScreen == 1) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The window flag changes even when there are no viewer parameters to record it in.
            if (params != null) {
                params.setFullScreenEnable(fullScreen);
            }
        } catch (Exception e) {
            // Invalid JSON leaves the window as it was.
            e.printStackTrace();
        }
    }
}
