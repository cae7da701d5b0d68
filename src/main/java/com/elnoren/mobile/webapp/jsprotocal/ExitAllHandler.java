/*
 * Returns to MainTabActivity when CLIENT_EXIT_ALL arrives; the payload is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_EXIT_ALL")
public class ExitAllHandler extends BaseJsProtocol {

    public ExitAllHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP finishes every activity above an existing MainTabActivity in the task, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
