package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.widget.ZoomableImage;

/**
 * The taps of a zoomable picture (the owner FClosure and FClosure2 name): a tap on the picture or beside it goes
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
        image.setOnPhotoTapListener(new FClosure(this));
        image.setOnViewTapListener(new FClosure2(this));
    }
}
