/*
 * Sends the user's recent records to the page for CLIENT_GET_RECENT_RECORD. The payload may set
 * "numCount" to choose how many to load. RecentRecordManager loads them asynchronously, and the
 * callback serialises {"list": [...]} with the shared Gson instance and sends it through
 * triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_GET_RECENT_RECORD")
public class RecentRecordProtocol extends BaseJsProtocol {
    public RecentRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        // The count stays 15 when the payload is empty, is not valid JSON, or lacks a numeric
        // "numCount". A bad payload is only logged and loading still goes ahead.
        int count = 15;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                count = dataObj.optInt("numCount", 15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RecentRecordManager.getInstance().loadRecentResources(activity, count, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The callback result is cast to ArrayList; Gson serialises the loaded record
                // objects as they are, so their fields are what the page receives.
                ArrayList<?> recentResources = (ArrayList<?>) result;
                Map<String, Object> map = new HashMap<>();
                map.put("list", recentResources);
                Gson gson = GsonProvider.getGson();
                triggerEvent(gson.toJson(map));
            }
        });
    }
}
