/*
 * Opens ProjectorSettingsActivity from the hosting activity each time the page calls this
 * protocol. The request content is never read and no extras are passed, so every call starts the
 * same screen.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.projector.ProjectorSettingsActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 *
 * 截屏投影
 */

@JsProtocol(protocolName = "CLIENT_BEGIN_PROJECTOR")
public class ProjectorStartExecutor extends BaseJsProtocol {
    public ProjectorStartExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String request) {
        Intent intent = new Intent(activity, ProjectorSettingsActivity.class);
        activity.startActivity(intent);
    }

}
