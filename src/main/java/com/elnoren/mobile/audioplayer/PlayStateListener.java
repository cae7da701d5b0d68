/*
 * Notified with a context and state code when playback state changes.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;

public interface PlayStateListener {

    void onPlayStateChanged(Context context, int state);
}
