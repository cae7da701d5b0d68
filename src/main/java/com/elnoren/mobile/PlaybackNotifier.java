package com.elnoren.mobile;

import com.elnoren.mobile.listener.PlayStateListener;

/**
 * Adapts screens to the attachment audio player's play state notifications.
 */
public class PlaybackNotifier {

    /**
     * Registered with AttachmentAudioPlayer.addListener; onChanged runs on every play state change.
     */
    public static abstract class Listener implements PlayStateListener {

        @Override
        public void onStateChanged() {
            onChanged();
        }

        public abstract void onChanged();
    }
}
