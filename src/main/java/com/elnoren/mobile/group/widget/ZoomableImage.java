package com.elnoren.mobile.group.widget;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom, scale and tap controls of an image view.
 */
public interface ZoomableImage {

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    /**
     * @return the rectangle of the currently displayed drawable
     */
    RectF getDisplayRect();

    float getMinScale();

    float getMaxScale();

    float getMidScale();

    /**
     * @return the current scale value
     */
    float getScale();

    ImageView.ScaleType getScaleType();

    /**
     * Whether the parent may intercept touch events when the image reaches its edge.
     */
    void setAllowParentInterceptOnEdge(boolean allow);

    void setOnViewTapListener(ImageTapAttacher.OnViewTapListener watcher);

    void setOnMatrixChangeListener(ImageTapAttacher.OnMatrixChangedListener listener);

    void setOnPhotoTapListener(ImageTapAttacher.OnPhotoTapListener listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setScaleType(ImageView.ScaleType scaleType);

    void setMinScale(float minScale);

    void setMaxScale(float maxScale);

    void setMidScale(float midScale);

    /**
     * Zooms to the given scale about the focal point, given in view coordinates.
     */
    void zoomTo(float scale, float focalX, float focalY);

}
