/*
 * Opens the log list screen for a web page and passes the page's JSON unchanged to
 * LogListLauncher. Calls that CommonUtils.isFastClick flags as repeated taps are dropped.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.note.LogListLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.android.common.utils.CommonUtils;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_OPEN_LOG_LIST")
public class OpenLogListProtocol extends BaseJsProtocol {
    public OpenLogListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (CommonUtils.isFastClick()) return;
        LogListLauncher.open(activity, json);
    }
}
