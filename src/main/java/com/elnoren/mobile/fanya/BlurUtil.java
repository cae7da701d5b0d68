package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A capture of an activity's screen and a box blur of a bitmap (for blurred popup backgrounds).
 */
public class BlurUtil {

    /** The activity's window content as drawn now (at least 1 by 1 pixel). */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Blurs the bitmap: each pixel becomes the mean of the pixels within radius of it, across then
     * down. canReuseInBitmap writes the result into the given bitmap (it must be mutable).
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] across = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                across[y * w + x] = mean(pixels, y * w, 1, w, x, radius);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = mean(across, x, w, h, y, radius);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** The mean colour of the line's pixels within radius of index i (line: start, step, length). */
    private static int mean(int[] pixels, int start, int step, int length, int i, int radius) {
        long a = 0, r = 0, g = 0, b = 0;
        int from = Math.max(0, i - radius);
        int to = Math.min(length - 1, i + radius);
        for (int j = from; j <= to; j++) {
            int c = pixels[start + j * step];
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        int n = to - from + 1;
        return (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }
}
