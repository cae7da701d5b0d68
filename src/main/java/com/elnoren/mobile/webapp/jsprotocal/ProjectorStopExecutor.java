/*
 * Sends a broadcast with the screen_capture action whenever the page calls this protocol. The
 * request is not read, and any receiver registered for that action gets it with no extras.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 *
 * 截屏投影
 */

@JsProtocol(protocolName = "CLIENT_STOP_PROJECTOR")
public class ProjectorStopExecutor extends BaseJsProtocol {
    public ProjectorStopExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String request) {
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        activity.sendBroadcast(intent);
    }

}
