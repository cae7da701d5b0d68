/*
 * Parses a play-status JSON sent from the web page and applies it to the shared audio player
 * singleton. Empty input and a null parse result are both ignored, so the player is left unchanged
 * in those cases.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioPlayer;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

/**
 * 音频播放器控制
 */
@JsProtocol(protocolName = "CLIENT_AUDIO_CONTROL")
public class AudioControlProtocol extends BaseJsProtocol {


    public AudioControlProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
    }

    @Override
    public void handleProtocol(String audioJson) {
        if (StringUtils.isEmpty(audioJson)) {
            return;
        }
        Gson gson = GsonProvider.getGson();
        PlayStatus playStatus = gson.fromJson(audioJson, PlayStatus.class);
        // Only a null result is filtered out; any parsed status goes straight to the player.
        if (playStatus != null) {
            SubjectAudioPlayer.getInstance().applyPlayStatus(playStatus);
        }
    }

}
