/*
 * Opens WiFiPunchMainActivity from the activity passed to the constructor, which is also kept in
 * hostActivity. The payload is ignored, and FLAG_ACTIVITY_NEW_TASK is added to the intent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.gartetor.ui.WebClient;

/**
 * Wi-Fi打卡协议
 */
@JsProtocol(value = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class OpenWifiPunchExecutor extends BaseJsProtocol {

    private Activity hostActivity;

    public OpenWifiPunchExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
    }

    @Override
    public void handleProtocol(String data) {
        Intent intent = new Intent(hostActivity, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostActivity.startActivity(intent);
    }

}
