/*
 * Starts playback of an audio list that the web page sends as JSON, through the shared audio
 * player singleton. handleProtocol stores the raw JSON and passes it to loadAudioList. On a mobile
 * network, loadAudioList first asks the user to confirm: cancelling broadcasts a play status, and
 * confirming reaches playAudioList. On any other network it goes straight to playAudioList, which
 * parses the JSON again, replaces a missing list with an empty one and starts playback. The stored
 * JSON lets onActivityResult repeat the same flow when its request code returns.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioPlayer;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 开启音频播放器
 */
@JsProtocol(protocolName = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerProtocol extends BaseJsProtocol {

    /**
     * Last JSON received, stored even when empty, so that an activity result replays exactly what
     * the page sent.
     */
    private String audioJson;

    private static final int REQUEST_CODE = 0xa010;

    public AudioPlayerProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
    }

    @Override
    public void handleProtocol(String audioJson) {
        this.audioJson = audioJson;
        if (StringUtils.isEmpty(audioJson)) {
            return;
        }
        loadAudioList(audioJson);
    }

    private void loadAudioList(final String audioJson) {
        if (StringUtils.isEmpty(audioJson)) {
            return;
        }
        Gson gson = GsonProvider.getGson();
        AudioList audioList = gson.fromJson(audioJson, AudioList.class);
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        if (NetworkUtils.isMobileNetwork(getActivity())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setTitle(activity.getString(R.string.comment_reminder));
            confirmDialog.setMessage(activity.getString(R.string.network_not_wifi_hint));
            // Not cancelable, so the dialog closes only through one of its two buttons and ends in
            // either a broadcast or playback.
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reports status 3 through the player instead of starting playback.
                    SubjectAudioPlayer.getInstance().broadcastPlayStatus(getActivity(), 3);
                }
            });
            confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    playAudioList(audioJson);
                }
            });
            confirmDialog.show();
        } else {
            playAudioList(audioJson);
        }
    }

    private void playAudioList(String audioJson) {
        Gson gson = GsonProvider.getGson();
        AudioList audioList = gson.fromJson(audioJson, AudioList.class);
        // A null list becomes empty so play always receives a non-null list.
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        SubjectAudioPlayer.getInstance().play(activity, audioList);
        // dialogFragment comes from the base class; when present it is marked as playing.
        if (dialogFragment != null) {
            dialogFragment.setAudioPlaying(true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            loadAudioList(audioJson);
        }
    }
}
