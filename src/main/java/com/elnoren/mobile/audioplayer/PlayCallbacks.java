/*
 * Button actions from the floating player views: play/pause, pick, previous, next, seek.
 */
package com.elnoren.mobile.audioplayer;

public interface PlayCallbacks {

    void onPlayPauseClick();

    void onPlayIndex(int index);

    void onPreviousClick();

    void onSeekTo(int position);

    void onNextClick();
}
