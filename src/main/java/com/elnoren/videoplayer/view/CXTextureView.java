/*
 * Shows the player's video on a TextureView and passes the life of its surface to the player's
 * VideoCallback. addTextureView sets the config and callback, and each SurfaceTextureListener
 * event then creates or forwards one Surface made from the texture. onMeasure shrinks the view to
 * the video's aspect ratio inside the space the parent offers. The capture methods copy the
 * current frame into a bitmap, which applyConfig hands to PlaybackOptions and loadFile writes out
 * as PNG.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.videoplayer.base.listener.PlaybackOptions;
import com.elnoren.videoplayer.base.listener.SourceCallback;
import com.elnoren.videoplayer.util.callback.VideoCallback;
import com.elnoren.videoplayer.view.render.RenderConfig;
import com.elnoren.videoplayer.view.render.VideoRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The TextureView the player draws its video on: it tells the player's VideoCallback about its surface, and
 * measures itself to the video's proportions (RenderConfig) within the room it is given.
 */
public class CXTextureView extends TextureView implements TextureView.SurfaceTextureListener, VideoRenderer {

    /**
     * Read in onMeasure; while it is unset, or reports no video size, the view keeps the parent's
     * measure.
     */
    private RenderConfig config;
    private VideoCallback callback;
    /**
     * Created when the texture becomes available and passed to every later callback; null before
     * then.
     */
    private Surface surface;

    public CXTextureView(Context context) {
        super(context);
    }

    /**
     * Puts a new texture view centred in parent and returns it.
     * renderType names the kind of render view asked for; every kind is drawn on this TextureView.
     */
    public static VideoRenderer addTextureView(Context context, ViewGroup parent, int renderType,
            RenderConfig config, VideoCallback listener) {
        CXTextureView view = new CXTextureView(context);
        view.config = config;
        view.callback = listener;
        // The view listens to its own texture; config and callback are set first, so the first
        // onSurfaceTextureAvailable, which comes once the view is attached, already finds them.
        view.setSurfaceTextureListener(view);
        RenderViewWrapper.addCenteredView(parent, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int videoWidth = config != null ? config.getCurrentVideoWidth() : 0;
        int videoHeight = config != null ? config.getCurrentVideoHeight() : 0;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // An unknown size leaves the parent's measure in place and avoids dividing by zero below.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Compares the two aspect ratios by cross-multiplying in long, so large sizes cannot
        // overflow int. Video 1920x1080 in 1000x1000: 1920*1000 > 1000*1080, so the video is
        // wider, the height becomes 1000*1080/1920 = 562 and the width stays 1000.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null) {
            callback.onSurfaceAvailable(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (callback != null) {
            callback.onSurfaceSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // With no callback it answers true, so the TextureView releases the texture itself.
        return callback == null || callback.onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (callback != null) {
            callback.onSurfaceUpdated(surface);
        }
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void setRenderTransform(Matrix transform) {
        setTransform(transform);
    }

    @Override
    public Bitmap captureFrame() {
        // Bitmap.createBitmap rejects a zero width or height, so a view not laid out yet yields
        // null.
        return getWidth() > 0 && getHeight() > 0
                ? getBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)) : null;
    }

    @Override
    public Bitmap captureThumbnail() {
        return getWidth() > 0 && getHeight() > 0
                ? getBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565)) : null;
    }

    @Override
    public void applyConfig(PlaybackOptions options, boolean forceUpdate) {
        if (options != null) {
            options.onFrame(forceUpdate ? captureFrame() : captureThumbnail());
        }
    }

    @Override
    public void loadFile(File file, boolean callErr, SourceCallback listener) {
        Bitmap frame = captureFrame();
        boolean written = false;
        // A null frame counts as a failure, as does an IOException while opening or writing the
        // file; compress itself returns false when it cannot encode.
        if (frame != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                written = frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                written = false;
            }
        }
        if (listener != null && (written || callErr)) {
            listener.onResult(written, file);
        }
    }
}
