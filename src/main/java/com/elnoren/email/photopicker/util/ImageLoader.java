package com.elnoren.email.photopicker.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows local pictures of the picker as thumbnails of the given size.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void display(String path, ImageView imageView, int width, int height) {
        if (path == null) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }
}
