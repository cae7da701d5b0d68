package com.selnevio.recordereditor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Glide target that receives the downloaded image as a File and hands its path to the subsampling
 * view, so large images are tiled instead of decoded whole.
 */
class ViewImageActivityClosure extends SimpleTarget<File> {
    final ViewImageActivity activity;
    final SubsamplingScaleImageView imageView;

    ViewImageActivityClosure(ViewImageActivity activity, SubsamplingScaleImageView subsamplingScaleImageView) {
        this.activity = activity;
        this.imageView = subsamplingScaleImageView;
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable GlideAnimation<? super File> glideAnimation) {
        // Uses the file path rather than a bitmap.
        this.imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
    }
}
