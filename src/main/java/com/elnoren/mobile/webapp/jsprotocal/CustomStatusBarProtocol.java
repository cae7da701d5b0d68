/*
 * Handles the CLIENT_CUSTOM_STATUSBAR request from the page by turning the hosting window's
 * FLAG_FULLSCREEN flag on or off. handleProtocol passes the JSON payload to setFullScreen, and
 * onDestroy clears the flag so the activity is not left fullscreen once the protocol is torn down.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_CUSTOM_STATUSBAR")
public class CustomStatusBarProtocol extends BaseJsProtocol {
    public CustomStatusBarProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        setFullScreen(data);
    }

    public void setFullScreen(String data) {
        try {
            JSONObject dataObj = new JSONObject(data);
            // A missing or non-numeric "hidden" counts as 0, so {} clears the flag; a payload that
            // is not valid JSON leaves the window unchanged.
            if (dataObj.optInt("hidden", 0) == 1) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // The changed attributes only reach the window once they are passed back through
                // setAttributes.
                getActivity().getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
    }
}
