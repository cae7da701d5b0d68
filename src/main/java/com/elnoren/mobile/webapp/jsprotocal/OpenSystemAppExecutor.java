/*
 * Opens PadSystemAppActivity for CLIENT_PAD_OPEN_SYSTEM_APP. openSystemApp receives the payload
 * but does not read it, so every call opens the same screen with no extras.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.PadSystemAppActivity;
import com.gartetor.ui.WebClient;

/*
 * 平板版的系统应用页面
 */
@JsProtocol(value = "CLIENT_PAD_OPEN_SYSTEM_APP")
public class OpenSystemAppExecutor extends BaseJsProtocol {

    public OpenSystemAppExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        openSystemApp(data);
    }

    private void openSystemApp(String data) {
        Intent intent = new Intent(activity, PadSystemAppActivity.class);
        activity.startActivity(intent);
    }
}
