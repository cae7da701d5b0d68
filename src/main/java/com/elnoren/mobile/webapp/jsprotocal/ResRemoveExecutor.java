/*
 * Passes the request to ResourceCollector2.confirmRemove and reports its outcome to the page as a
 * JSON event with key, cataid and status.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

/**
 * 移除资源
 */
@JsProtocol(protocolName = "CLIENT_REMOVE_RES")
public class ResRemoveExecutor extends BaseJsProtocol {

    public ResRemoveExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String request) {
        if (StringUtils.isEmpty(request)) {
            return;
        }
        ResourceCollector2.confirmRemove(getActivity(), request, new ResourceCollector2.ResultCallback() {
            @Override
            public void onMessage(String request, String message) {
                // Messages from the collector go straight to the web client.
                webClient.showMessage(message);
            }

            @Override
            public void onResult(String request, Result result) {
                // Results that arrive after the web client is gone or the activity is finishing
                // are dropped.
                if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                webClient.hideLoading();
                // key and cataid are copied from the request and quoted by JSONObject.quote. A
                // result status of 1 sends status 1 and any other sends 0; for example, key k1 and
                // cataid 7 give {"key":"k1", "cataid":"7", "status":1}.
                try {
                    JSONObject json = new JSONObject(request);
                    String cataid = json.optString("cataid");
                    String key = json.optString("key");
                    if (result.getStatus() == 1) {
                        String str = String.format("{\"key\":%s, \"cataid\":%s, \"status\":%d}", JSONObject.quote(key), JSONObject.quote(cataid), 1);
                        triggerEvent(str);
                    } else {
                        String str = String.format("{\"key\":%s, \"cataid\":%s, \"status\":%d}", JSONObject.quote(key), JSONObject.quote(cataid), 0);
                        triggerEvent(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
