package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * Decoding and scaling of bitmaps.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /** The file's bitmap, or null when the path is empty, missing or not an image. */
    public static Bitmap decodeFile(String path) {
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Scaled to the width, keeping the aspect ratio. */
    public static Bitmap scale(Bitmap bitmap, int width) {
        return scaleToWidth(bitmap, width, 0);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return scaleToWidth(bitmap, width, 0);
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        return scaleToHeight(bitmap, height, 0);
    }

    /** Scaled so its width is the given one (aspect kept), then turned by degree. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width, int degree) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        float scale = (float) width / bitmap.getWidth();
        return transform(bitmap, scale, degree);
    }

    /** Scaled so its height is the given one (aspect kept), then turned by degree. */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height, int degree) {
        if (bitmap == null || height <= 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        float scale = (float) height / bitmap.getHeight();
        return transform(bitmap, scale, degree);
    }

    private static Bitmap transform(Bitmap bitmap, float scale, int degree) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
