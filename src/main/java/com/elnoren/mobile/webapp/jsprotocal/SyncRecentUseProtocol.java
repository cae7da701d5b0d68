/*
 * Starts a fetch of the recent resources for the current activity whenever the page sends this
 * protocol. The payload is ignored, and each call starts a new fetch.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.recent.RecentResourceService;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_SYNC_RECENT_USE")
public class SyncRecentUseProtocol extends BaseJsProtocol {

    public SyncRecentUseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        syncRecentUse();
    }

    private void syncRecentUse() {
        RecentResourceService.getInstance().fetchRecentResources(activity);
    }
}
