/*
 * Saves and reads playback positions per source and item index; clearing works per source.
 */
package com.elnoren.mobile.audioplayer;

public interface PlaybackPositionStore {

    void savePosition(long sourceId, int index, int position);

    int getSavedPosition(long sourceId, int index);

    void clearPosition(long sourceId);
}
