package com.elnoren.videoplayer.base.listener;

import android.graphics.Bitmap;

/**
 * Takes the frame a render view hands over (RenderViewWrapper.applyConfig): the picture it shows now.
 */
public interface PlaybackOptions {
    void onFrame(Bitmap frame);
}
