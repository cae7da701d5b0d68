/*
 * Receives media errors as what/extra codes, and other exceptions, during playback.
 */
package com.elnoren.mobile.audioplayer;

public interface PlayerErrorListener {

    boolean onMediaError(int what, int extra);

    void onError(Exception e);
}
