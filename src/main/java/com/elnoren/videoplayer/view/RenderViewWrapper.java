/*
 * Wraps one VideoRenderer created by init. View calls such as layout, rotation, size, layout
 * params and invalidation go to its render view. Rendering calls such as the transform, frame
 * capture, playback options and file loading go to the renderer itself. The static helpers add a
 * view centered in a RelativeLayout or FrameLayout, sized from the screen type.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.base.listener.PlaybackOptions;
import com.elnoren.videoplayer.base.listener.SourceCallback;
import com.elnoren.videoplayer.util.DeviceUtils;
import com.elnoren.videoplayer.util.callback.VideoCallback;
import com.elnoren.videoplayer.view.render.RenderConfig;
import com.elnoren.videoplayer.view.render.VideoRenderer;

import java.io.File;

/**
 * Thin holder for the player's VideoRenderer. Methods that check for null do nothing, or return 0
 * or null, until init has run; getRotation and getLayoutParams do not check and need init first.
 */
public class RenderViewWrapper {

    /**
     * Null until init runs. It is protected, so subclasses can read or replace it.
     */
    protected VideoRenderer renderer;

    public void requestLayout() {
        if (null != renderer) {
            renderer.getRenderView().requestLayout();
        }
    }

    public float getRotation() {
        return renderer.getRenderView().getRotation();
    }

    public void setRotation(float rotation) {
        if (null != renderer) {
            renderer.getRenderView().setRotation(rotation);
        }
    }

    public void invalidateRender() {
        if (null != renderer) {
            renderer.getRenderView().invalidate();
        }
    }

    /**
     * Also returns 0 after init until the render view has been laid out, because a View's width
     * and height are 0 before layout.
     */
    public int getRenderWidth() {
        if (null != renderer) {
            return renderer.getRenderView().getWidth();
        }
        return 0;
    }

    public int getRenderHeight() {
        return null != renderer ? renderer.getRenderView().getHeight() : 0;
    }

    public View getRenderView() {
        return renderer != null ? renderer.getRenderView() : null;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return renderer.getRenderView().getLayoutParams();
    }

    public void setLayoutParams(ViewGroup.LayoutParams p) {
        if (null != renderer) {
            renderer.getRenderView().setLayoutParams(p);
        }
    }

    public void init(final Context context,
            final ViewGroup parent,
            final int renderType,
            final RenderConfig config,
            final VideoCallback listener) {

        // Each call replaces the held renderer with the one addTextureView returns. An earlier
        // renderer is no longer reached through this wrapper.
        renderer = CXTextureView.addTextureView(context, parent, renderType, config, listener);
    }

    public void setRenderTransform(Matrix transform) {
        if (null != renderer) {
            renderer.setRenderTransform(transform);
        }
    }

    public Bitmap captureFrame() {
        if (renderer != null) {
            return renderer.captureFrame();
        }
        return null;
    }

    public Bitmap captureThumbnail() {
        if (renderer != null) {
            return renderer.captureThumbnail();
        }
        return null;
    }

    /**
     * Shorthand that never forces the update; use the two-argument form with true to force it.
     */
    public void applyConfig(PlaybackOptions config) {
        applyConfig(config, false);
    }

    public void applyConfig(PlaybackOptions config, boolean forceUpdate) {
        if (renderer != null) {
            renderer.applyConfig(config, forceUpdate);
        }
    }

    /**
     * Shorthand with callErr false. The file, the flag and the listener reach the renderer
     * unchanged.
     */
    public void loadFile(File file,
            SourceCallback listener) {
        loadFile(file, false, listener);
    }

    public void loadFile(File file,
            boolean callErr,
            SourceCallback listener) {
        if (renderer != null) {
            renderer.loadFile(file, callErr, listener);
        }
    }

    /**
     * Both branches give the view the same width and height from getLayoutSize and center it. A
     * container of any other type is ignored and the view is not added.
     */
    public static void addCenteredView(ViewGroup container, View view) {
        int layoutSize = getLayoutSize();
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(view, layoutParams);
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.gravity = Gravity.CENTER;
            container.addView(view, layoutParams);
        }
    }

    public static int getLayoutSize() {
        // Any screen type other than 0 counts as portrait and gets WRAP_CONTENT. Type 0 gets
        // MATCH_PARENT, so the view fills the container.
        boolean isPortrait = DeviceUtils.getScreenType() != 0;
        return isPortrait ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
