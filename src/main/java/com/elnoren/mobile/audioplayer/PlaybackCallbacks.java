/*
 * Playback events from the service: start, pause, stop, progress and completion, handled by
 * AudioPlayerManager.
 */
package com.elnoren.mobile.audioplayer;

public interface PlaybackCallbacks {

    void onStart();

    void onPause();

    void onStop();

    void onProgressUpdate(boolean force, int currentPosition, int duration);

    void onProgressInit(int position, int duration);

    void onCompletion();
}
