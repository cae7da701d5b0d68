/*
 * Float window actions: open the playlist, collapse, or stop with optional position saving.
 */
package com.elnoren.mobile.audioplayer;

public interface PlaybackOperationListener {

    void onOpenPlaylist();

    void onCollapse();

    void onStopRequested(boolean savePosition);
}
