/*
 * Shows text sent by the web page as a toast. The payload is parsed as JSON, and only its
 * "message" field is used.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;

import org.json.JSONException;
import org.json.JSONObject;

// 显示网页的响应消息弹窗以显示自定义消息弹窗
@JsProtocol(protocolName = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageProtocol extends BaseJsProtocol {
    public DisplayMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        showMessage(jsonStr);
    }

    public void showMessage(String json) {

        // An empty or null payload does nothing.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // 收到message属性则显示为Toast
        try {
            JSONObject jsonObject = new JSONObject(json);
            // When the key is absent, optString returns an empty string, and an empty message
            // shows no toast. For example, {"message":"Saved"} shows "Saved".
            String msg = jsonObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils2.showText(getActivity(), msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
