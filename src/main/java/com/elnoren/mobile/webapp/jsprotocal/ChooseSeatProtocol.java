/*
 * Opens ChooseSeatMainActivity from the hosting activity when the page sends
 * CLIENT_OPEN_CHOOSE_SEAT; the request content is ignored and no result is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_OPEN_CHOOSE_SEAT")
public class ChooseSeatProtocol extends BaseJsProtocol {

    public ChooseSeatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String content) {
        Intent intent = new Intent(activity, ChooseSeatMainActivity.class);
        activity.startActivity(intent);
    }

}
