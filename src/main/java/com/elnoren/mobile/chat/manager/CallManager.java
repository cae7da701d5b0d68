/*
 * Serves as a base for call handling that keeps shared call state in protected fields: the
 * CallingState value, peer and channel ids, and the speaker and in-call flags. initAudio must run
 * before releaseCall or enableSpeaker, because both use audioManager without a null check.
 * releaseCall stops a playing ringtone, restores normal audio mode, unmutes the microphone and
 * unregisters the listener from the SDK call manager.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

public class CallManager {
    protected Context context;
    /**
     * Starts as NORMAL; getState reports whatever value subclasses store here.
     */
    protected CallingState state = CallingState.NORMAL;
    protected int callType;
    protected MediaPlayer ringtonePlayer;
    protected String userId;
    // 是否开启了Speaker状态
    protected boolean speakerOn;
    protected AudioManager audioManager;
    protected boolean inCall;
    protected EMCallStateChangeListener callStateListener;

    protected String peerId;
    protected String channelName;


    protected CallManager(Context context) {
        this.context = context;
    }

    public void initAudio() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Resets the audio mode and microphone mute so the device is left in its ordinary audio state
     * once the call ends.
     */
    protected void releaseCall() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if (callStateListener != null) {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        }
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void onCallStatusChanged(int i) {
    }

    /**
     * Sets speakerOn even when switching the speakerphone throws, so the flag records the request
     * rather than the confirmed device state.
     */
    protected void enableSpeaker() {
        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        speakerOn = true;

    }


    /**
     * Tolerates a null audioManager, and like enableSpeaker it clears the flag whether or not the
     * switch succeeded.
     */
    protected void disableSpeaker() {
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        speakerOn = false;
    }

    public CallingState getState() {
        return state;
    }

    public boolean isInCall() {
        return inCall;
    }

    public enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE,
        BUSY, CONNECTING, CONNECTED, IN_CALL, FINISH, DISCONNNECTED, TIMEOUT, ERROR
    }
}
