/*
 * Registered as the deprecated handler for CLIENT_OUTPUT_CHAPTER; handleProtocol ignores the
 * payload and does nothing, so the message has no effect.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@Deprecated
@JsProtocol(protocolName = "CLIENT_OUTPUT_CHAPTER")
public class ChapterOutputHandler extends BaseJsProtocol {

    public ChapterOutputHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
    }
}
