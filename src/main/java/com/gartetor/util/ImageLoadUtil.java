/*
 * Loads the image at a url into an ImageView by delegating to ActivityUtils.loadImage with the
 * same arguments.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loading into views.
 */
public class ImageLoadUtil {

    private ImageLoadUtil() {
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        ActivityUtils.loadImage(context, url, imageView);
    }
}
