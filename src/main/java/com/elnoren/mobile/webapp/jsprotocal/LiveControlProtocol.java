package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * CLIENT_VOICE_LIVE_CONTROL: the voice-live control of CLIENT_CONTROL_VOICE_LIVE under the name newer pages send.
 */
@JsProtocol(protocolName = "CLIENT_VOICE_LIVE_CONTROL")
public class LiveControlProtocol extends VoiceLiveControl {

    public LiveControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
