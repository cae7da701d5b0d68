package com.elnoren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawables as bitmaps.
 */
public class DrawableUtils {

    /** The drawable drawn over its bounds (or, without bounds, its intrinsic size) into a new bitmap. */
    public static Bitmap toBitmap(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        int width = bounds.width() > 0 ? bounds.width() : Math.max(1, drawable.getIntrinsicWidth());
        int height = bounds.height() > 0 ? bounds.height() : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = new Rect(bounds);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }
}
