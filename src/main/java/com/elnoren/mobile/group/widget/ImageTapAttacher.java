package com.elnoren.mobile.group.widget;

import android.graphics.RectF;
import android.view.View;

/**
 * Tap and matrix listeners of a zoomable image view (see ZoomableImage).
 */
public class ImageTapAttacher {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
