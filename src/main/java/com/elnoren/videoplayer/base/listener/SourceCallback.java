package com.elnoren.videoplayer.base.listener;

import java.io.File;

/**
 * Hears whether a render view's frame was written into the file (RenderViewWrapper.loadFile).
 */
public interface SourceCallback {
    void onResult(boolean success, File file);
}
