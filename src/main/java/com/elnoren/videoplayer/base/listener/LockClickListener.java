package com.elnoren.videoplayer.base.listener;

import android.view.View;

/**
 * Told when the full-screen lock button locks or unlocks the controls.
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
