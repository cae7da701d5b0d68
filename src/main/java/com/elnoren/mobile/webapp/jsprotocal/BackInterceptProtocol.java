package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_ANDROID_BACK_INTERCEPT {"intercept": 1|0}: while 1, the system back key does not navigate or close the page;
 * the viewer passes each press to the page as this protocol's event instead.
 */
@JsProtocol(protocolName = "CLIENT_ANDROID_BACK_INTERCEPT")
public class BackInterceptProtocol extends BaseJsProtocol {

    public BackInterceptProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (params == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean intercept = object.optInt("intercept", 0) == 1;
            params.setSystemBtnCanBack(intercept ? WebViewerParams.STATE_SYSTEMT_BTN_BACK_FALSE
                    : WebViewerParams.STATE_SYSTEMT_BTN_BACK_TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
