/*
 * Answers a web request for screen-cast status. The url in the action's message field is passed to
 * ScreenCastController2.startScreenCast. When its listener's onResponse fires, the response data
 * is read as ScreenCastStatusResponseResult, and its getData value is sent back through
 * triggerEvent as {"status": ...}. Empty actions and null responses end quietly, and parse or cast
 * failures only print a stack trace.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.clouddisk.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusChangedProtocol extends BaseJsProtocol {

    public ScreenCastStatusChangedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        querySataus(action);
    }


    private void querySataus(String action) {
        if (StringUtils.isEmpty(action)) return;
        try {
            JSONObject jsonObject = new JSONObject(action);
            // A missing message key yields an empty url, which is still passed on.
            String url = jsonObject.optString("message");
            queryCastStatus(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询投屏状态
     */
    private void queryCastStatus(String url3) {
        ScreenCastController2 controller = ScreenCastController2.getInstance();
        controller.startScreenCast(activity, url3, new ScreenCastController2.CastListener() {
            @Override
            public void onReady() {}

            @Override
            public void onResult(Result result) {}

            @Override
            public void onResponse(ApiResponse response) {
                onStatusResponse(response);
            }
        });
    }

    /**
     * 查询投屏状态结果回调
     */
    public void onStatusResponse(ApiResponse response) {
        if (response == null) return;
        try {
            // If the response carries another type, this cast throws ClassCastException; null data
            // throws NullPointerException on the next call. The catch below absorbs both.
            ScreenCastStatusResponseResult result = (ScreenCastStatusResponseResult) response.data;
            JSONObject data = new JSONObject();
            data.put("status", result.getData());
            sendMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把投屏状态发送给web
     */
    private void sendMessage(JSONObject params) {
        triggerEvent(params.toString());
    }
}
