/*
 * Reads the integer "status" from the CLIENT_REFRESH_STATUS payload and passes it to
 * TaskStateNotifier and then to CardFragmentRegistry; no reply goes to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.fanya.aphone.ui.webapp.CardFragmentRegistry;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_REFRESH_STATUS")
public class RefreshStatusProtocol extends BaseJsProtocol {
    public RefreshStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            // A missing or non-numeric "status" becomes 0 and is still passed on; a payload that
            // fails to parse skips both notifications.
            int status = new JSONObject(data).optInt("status");
            TaskStateNotifier.getInstance().notifyStatus(status);
            CardFragmentRegistry.getInstance().updateStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
