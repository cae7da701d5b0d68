package com.elnoren.mobile.audioplayer;

/**
 * The play state listener under the name the attachment player uses; the manager takes it as a
 * {@link PlayStateListener}.
 */
public interface AudioPlayStateListener extends PlayStateListener {
}
