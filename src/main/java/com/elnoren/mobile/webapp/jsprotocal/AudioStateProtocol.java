/*
 * Answers the web page's request for the current player state by serializing the shared audio
 * player's PlayStatus to JSON and triggering it back under this protocol's name.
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
 * 获取音频播放器状态
 */
@JsProtocol(protocolName = AudioStateProtocol.PROTOCOL_NAME)
public class AudioStateProtocol extends BaseJsProtocol {

    public static final String PROTOCOL_NAME = "CLIENT_AUDIO_STATE";

    public AudioStateProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
    }

    @Override
    public void handleProtocol(String audioJson) {
        // The request content is never read, but an empty one gets no reply.
        if (StringUtils.isEmpty(audioJson)) {
            return;
        }
        PlayStatus playStatus = SubjectAudioPlayer.getInstance().getPlayStatus();
        // When the player has no status, the page receives no answer at all.
        if (playStatus != null) {
            String protocolName=this.protocolName;
            Gson gson = GsonProvider.getGson();
            trigger(protocolName,gson.toJson(playStatus));
        }
    }
}
