/*
 * Keeps one process-wide record of screen and page geometry. measure fills the screen size in
 * pixels from the default display, and callers may lay a custom width or height over it, plus a
 * scale, an offset, a logical width and the last page size. getWidth and getHeight return the
 * custom value when it is above zero and the measured one otherwise, so unless a custom size is
 * set, measure must run before they return anything but 0. reset drops the custom size and
 * restores scale 1 and offset 0, but keeps the measured screen, the logical width and the page
 * size.
 */
package com.elnoren.reader.pdz.bean;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class BookInfo {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same mutable fields.
     */
    private static BookInfo INSTANCE = new BookInfo();
    private int widthPx = 0;
    private int heightPx = 0;
    private int logicalWidth = 0;
    private int customWidth = 0;
    private int customHeight = 0;
    private float scale = 1.0f;
    private float offset = 0.0f;
    private int pageWidth = 0;
    private int pageHeight = 0;

    private BookInfo() {
    }

    public static BookInfo getInstance() {
        return INSTANCE;
    }

    public void measure(Context context) {
        // Overwrites both measured values on each call, for example after a rotation.
        int[] wh = computeScreenSize(context);
        this.widthPx = wh[0];
        this.heightPx = wh[1];
    }

    public int getWidthPx() {
        return this.widthPx;
    }

    public int getHeightPx() {
        return this.heightPx;
    }

    public int getLogicalWidth() {
        return this.logicalWidth;
    }

    public void setLogicalWidth(int squareWidth) {
        this.logicalWidth = squareWidth;
    }

    public int getWidth() {
        // A custom width of zero or less counts as unset: with widthPx 1080 and customWidth 0 the
        // result is 1080, and with customWidth 720 it is 720.
        return this.customWidth <= 0 ? this.widthPx : this.customWidth;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public int getHeight() {
        return this.customHeight <= 0 ? this.heightPx : this.customHeight;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffset() {
        return this.offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /** The size of the page image last shown, in pixels. */
    public int getPageWidth() {
        return this.pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void reset() {
        this.customWidth = 0;
        this.customHeight = 0;
        this.scale = 1.0f;
        this.offset = 0.0f;
    }

    // Full physical screen size, including system decorations where the API allows it
    public static int[] computeScreenSize(Context context) {
        // getMetrics gives the usable display area, which the version branches below may replace.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        // From API 14 up to 16 the raw size comes from getRawWidth and getRawHeight, called by
        // reflection. A thrown exception is swallowed, and if only the height call fails, width
        // keeps its raw value while height keeps the metrics value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
        }
        // From API 17 up, getRealSize fills a Point. If it fails, the values from the earlier
        // steps stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception e2) {
            }
        }
        return new int[]{widthPixels, heightPixels};
    }

    public static float roundToTwoDecimals(float value) {
        // Rounds by formatting to two decimals and parsing back. The English locale keeps a dot as
        // the decimal mark, so parseFloat accepts the text: 2.678f becomes "2.68" and then 2.68f.
        return Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", Float.valueOf(value)));
    }
}
