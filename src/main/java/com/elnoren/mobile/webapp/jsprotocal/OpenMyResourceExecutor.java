/*
 * Opens ResourceActivity from the host activity for the CLIENT_OPEN_MYRES request; the data string
 * is never read, so every call opens the same screen with no extras.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(value = "CLIENT_OPEN_MYRES")
public class OpenMyResourceExecutor extends BaseJsProtocol {

    public OpenMyResourceExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        // 我的资源
        Intent intent = new Intent(activity, ResourceActivity.class);
        activity.startActivity(intent);
    }
}
