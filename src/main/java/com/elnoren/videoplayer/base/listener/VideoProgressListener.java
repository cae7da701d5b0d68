package com.elnoren.videoplayer.base.listener;

/**
 * Told the playing progress each time the player's progress timer runs.
 *
 * @param progress        played part, 0..100
 * @param secProgress     buffered part, 0..100
 * @param currentPosition position in ms
 * @param duration        length in ms
 */
public interface VideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
