/*
 * Bundles a Context, a Bitmap, a width and a height into one object. The fields are set once in
 * the constructor and only read afterwards. Width and height are stored as passed, not taken from
 * the bitmap.
 */
package com.elnoren.mobile.notify.model;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapInfo {
    private Context context;
    private Bitmap bitmap;
    private int width;
    private int height;

    public BitmapInfo(Context context, Bitmap bitmap, int width, int height) {
        this.context = context;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
