package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears the steps of one image load: started, failed (with the reason), complete (with the
 * bitmap) or cancelled. view is the view the image is for, or null for a load without one. Only
 * the completion step must be implemented.
 */
public interface ImageLoadingListener {

    default void onStarted(String imageUri, View view) {
    }

    default void onFailed(String imageUri, View view, LoadingException e) {
    }

    void onComplete(String imageUri, View view, Bitmap bitmap);

    default void onCancelled(String imageUri, View view) {
    }
}
