/*
 * Tracks audio focus for music playback and passes focus changes on to a FocusCallback. On API 8
 * (FROYO) and later, the constructor gets the AudioManager and builds the change listener. Below
 * that level the helper starts out focused, so acquireFocusIfNeeded never asks for focus.
 * acquireFocusIfNeeded and releaseFocusIfHeld wrap requestFocus and abandonFocus in the same
 * version check, and they move focusState only when the system answers 1, the granted result. The
 * listener also rewrites focusState on each change it handles, so the field follows the latest
 * system event.
 */
package com.elnoren.video.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {

    AudioManager audioManager;

    FocusCallback callback;

    /**
     * Values held in focusState. STATE_TRANSIENT_LOSS is set only for a duckable loss; every other
     * loss drops straight to STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_TRANSIENT_LOSS = 1;
    public static final int STATE_FOCUSED = 2;

    private int focusState = STATE_IDLE;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;

    @SuppressLint("NewApi")
    public AudioFocusHelper(Context context, FocusCallback callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            focusListener = new AudioManager.OnAudioFocusChangeListener () {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Events are dropped while no callback is set, and the field is assigned only
                    // in the API 8+ branch.
                    if(AudioFocusHelper.this.callback == null) return;

                    // Focus change codes other than the four listed leave both focusState and the
                    // callback untouched.
                    switch(focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            AudioFocusHelper.this.focusState = AudioFocusHelper.STATE_FOCUSED;
                            AudioFocusHelper.this.callback.onFocusGained();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            AudioFocusHelper.this.focusState = AudioFocusHelper.STATE_TRANSIENT_LOSS;
                            AudioFocusHelper.this.callback.onFocusLost();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            AudioFocusHelper.this.focusState = AudioFocusHelper.STATE_IDLE;
                            AudioFocusHelper.this.callback.onFocusLost();
                            break;
                    }
                }
            };

            this.callback = callback;
        } else {
            focusState = STATE_FOCUSED;
        }
    }

    public boolean requestFocus() {
        return 1 == audioManager.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return 1 == audioManager.abandonAudioFocus(
                focusListener);
    }

    public void releaseFocusIfHeld() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if(abandonFocus()) {
                focusState = STATE_IDLE;;
            }
        }
    }

    /**
     * Both STATE_TRANSIENT_LOSS and STATE_IDLE lead to a new request, and a refused request leaves
     * the state as it was.
     */
    public void acquireFocusIfNeeded() {
        if(focusState != STATE_FOCUSED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if(requestFocus()) {
                    focusState = STATE_FOCUSED;;
                }
            }
        }
    }

    int getFocusState() {
        return this.focusState;
    }

}
