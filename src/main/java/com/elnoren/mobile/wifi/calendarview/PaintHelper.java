/*
 * Defines colour constants and factory methods that configure a Paint for drawing. Every factory
 * resets and returns the single static sharedPaint, so a returned Paint is reconfigured by the
 * next helper call, and all callers share its state. The variants differ only in style
 * (fill-and-stroke or stroke), text size and an explicit alpha step.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintHelper {

    public static final int COLOR_TRANSPARENT = 0x00000000;
    /**
     * Opaque white, with all four channels 0xff, unlike COLOR_TRANSPARENT.
     */
    public static final int COLOR_NONE = 0xffffffff;
    public static final int COLOR_TEXT_DARK = Color.parseColor("#333333");
    public static final int COLOR_BLUE = Color.parseColor("#0099ff");
    public static final int COLOR_GRAY = Color.parseColor("#cccccc");
    public static final int COLOR_ORANGE = Color.parseColor("#f7a923");

    // Every helper resets and returns this same instance.
    private static final Paint sharedPaint = new Paint();


    public static Paint fillPaint(int color) {
        final Paint paint = sharedPaint;
        paint.clearShadowLayer();
        // reset returns the Paint to defaults, so settings a previous caller added (such as fake
        // bold or alpha 155) do not carry into this configuration.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        // setColor also sets alpha from the colour's top byte.
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Size 0 fits shape drawing; use fillPaintWithSize for text.
        paint.setTextSize(0f);
        paint.setTextSize(0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    public static Paint strokePaint(int color) {
        final Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0f);
        paint.setTextSize(0f);
        // After reset the stroke width is the default 0, which Android draws as a hairline.
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static Paint fillPaintWithSize(int color, float textSize) {
        final Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is in pixels and is not scaled by density.
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    public static Paint fillPaintOpaque(int color) {
        final Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

}
