package com.elnoren.mobile.audioplayer;

/**
 * The play state listener under the name the cloud-disk player uses; the manager takes it as a
 * {@link PlayStateListener}.
 */
public interface AudioStateListener extends PlayStateListener {
}
