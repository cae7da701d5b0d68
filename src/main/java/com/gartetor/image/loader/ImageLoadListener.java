package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * ImageLoadingListener with empty steps, so a caller overrides only the ones it needs.
 */
public abstract class ImageLoadListener implements ImageLoadingListener {

    @Override
    public void onStarted(String imageUri, View view) {
    }

    @Override
    public void onFailed(String imageUri, View view, LoadingException e) {
    }

    @Override
    public void onComplete(String imageUri, View view, Bitmap bitmap) {
    }

    @Override
    public void onCancelled(String imageUri, View view) {
    }
}
