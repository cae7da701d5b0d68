package com.elnoren.videoplayer.view.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.elnoren.videoplayer.base.listener.PlaybackOptions;
import com.elnoren.videoplayer.base.listener.SourceCallback;

import java.io.File;

/**
 * A view the video is drawn on (held by RenderViewWrapper).
 */
public interface VideoRenderer {
    View getRenderView();

    void setRenderTransform(Matrix transform);

    /** The frame shown now, at full quality; null before the first frame. */
    Bitmap captureFrame();

    /** The frame shown now, in a cheaper copy (RGB 565); null before the first frame. */
    Bitmap captureThumbnail();

    /** Hands the frame shown now to the options: at full quality when forceUpdate, else the cheaper copy. */
    void applyConfig(PlaybackOptions options, boolean forceUpdate);

    /** Writes the frame shown now into the file as PNG; the listener hears a success, and a failure when callErr. */
    void loadFile(File file, boolean callErr, SourceCallback listener);
}
