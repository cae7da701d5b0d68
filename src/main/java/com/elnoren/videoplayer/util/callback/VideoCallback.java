package com.elnoren.videoplayer.util.callback;

import android.view.Surface;

/**
 * What a render view tells its player about the surface the video is drawn on.
 */
public interface VideoCallback {
    void onSurfaceAvailable(Surface surface);

    void onSurfaceSizeChanged(Surface surface, int width, int height);

    /** Returns true when the surface may be released with the view. */
    boolean onSurfaceDestroyed(Surface surface);

    void onSurfaceUpdated(Surface surface);
}
