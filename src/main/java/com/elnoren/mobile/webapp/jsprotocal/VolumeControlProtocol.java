/*
 * Reads an optional "volume" percentage from the page's JSON, maps it onto the music stream's own
 * step range and applies it, then reads the level back and reports it as a percentage through
 * triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_VOLUME_CONTROL: sets the media volume to "volume" (0-100, percent of the maximum) when the page sends one,
 * then answers the page with the volume now set, {"volume": n}.
 */
@JsProtocol(protocolName = "CLIENT_VOLUME_CONTROL")
public class VolumeControlProtocol extends BaseJsProtocol {

    public VolumeControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null) {
            return;
        }
        try {
            // A null or empty payload is parsed as {}, which only reports the current volume.
            JSONObject object = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (object.has("volume")) {
                int percent = Math.max(0, Math.min(100, object.optInt("volume")));
                // Example: a maximum of 15 and volume 50 give round(7.5) = 8 steps; flags 0 shows
                // no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(max * percent / 100f), 0);
            }
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            JSONObject result = new JSONObject();
            // The level is read back, so the answer is what the device applied; a zero maximum
            // reports 0 rather than dividing, and 8 of 15 reports 53.
            result.put("volume", max == 0 ? 0 : Math.round(current * 100f / max));
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
