package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.widget.ImageTapAttacher;
import com.elnoren.mobile.group.widget.ZoomableImage;

/**
 * The taps of a zoomable picture (PhotoTapListener and ViewTapListener): a tap on the picture or beside it goes
 * to the listener, when one is set. Nothing in the first commit creates one.
 */
public class ResourceForwardAdapter {

    public interface OnTapListener {
        void onPhotoTap();

        void onViewTap();
    }

    OnTapListener listener;

    public void setListener(OnTapListener listener) {
        this.listener = listener;
    }

    /** Hands the picture's taps to this adapter's listener. */
    public void attach(ZoomableImage image) {
        image.setOnPhotoTapListener(new PhotoTapListener(this));
        image.setOnViewTapListener(new ViewTapListener(this));
    }

    /**
     * Forwards a photo tap to the adapter's listener when one is set. Tap coordinates are dropped.
     */
    static class PhotoTapListener implements ImageTapAttacher.OnPhotoTapListener {
        final ResourceForwardAdapter adapter;

        PhotoTapListener(ResourceForwardAdapter resourceForwardAdapter) {
            this.adapter = resourceForwardAdapter;
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (this.adapter.listener != null) {
                this.adapter.listener.onPhotoTap();
            }
        }
    }

    /**
     * Forwards a view tap to the adapter's listener when one is set, ignoring the coordinates.
     */
    static class ViewTapListener implements ImageTapAttacher.OnViewTapListener {
        final ResourceForwardAdapter adapter;

        ViewTapListener(ResourceForwardAdapter resourceForwardAdapter) {
            this.adapter = resourceForwardAdapter;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            if (this.adapter.listener != null) {
                this.adapter.listener.onViewTap();
            }
        }
    }
}
