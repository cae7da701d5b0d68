/*
 * Draws one string with a TextPaint whose size is given in sp. The intrinsic width and height come
 * from measuring that string with the current paint. draw places the baseline so that the text's
 * descent ends at the bottom edge of the bounds, starting at the left edge. Each setter calls
 * invalidateSelf so a host view repaints.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable that shows one line of text (a time) at the bottom of its bounds, in its own size
 * and colour.
 */
public class TimeDrawable extends Drawable {

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TimeDrawable(Context context) {
        // Kept so setTextSize can convert sp to pixels with the current display metrics.
        this.context = context;
        // setTextSize reads context, so the assignment above must come first.
        setTextSize(12f);
        paint.setColor(0xFF999999);
    }

    public void setText(String text) {
        // Null becomes the empty string, so measuring and drawing always get a string. Empty text
        // gives an intrinsic width of 0.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounds the fractional width up, e.g. 37.2 px becomes 38, so the last glyph is not cut
        // off.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so this is the full line height, e.g. ascent -28 and descent 7 give
        // 35.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Example: a bounds bottom of 100 and a descent of 7 put the baseline at 93.
        float baseline = getBounds().bottom - metrics.descent;
        canvas.drawText(text, getBounds().left, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
