/*
 * Draws one image from a list of frames in place of a range of text, and steps through the frames
 * when asked. The owner calls nextFrame or resetFrame and then redraws. getSize and draw both go
 * through getDrawable, so measuring and painting always use the current frame and its bounds.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.DynamicDrawableSpan;

import java.util.List;

/**
 * 文本框内有多个切换的小图，用于某个图片的动画效果
 */
public class CyclingDrawableSpan extends DynamicDrawableSpan {
    private int frameIndex = 0;
    private List<Drawable> frames;

    public CyclingDrawableSpan(List<Drawable> frames) {
        this.frames = frames;
    }

    public void resetFrame() {
        frameIndex = 0;
    }

    public void nextFrame() {
        frameIndex++;
        if (frameIndex >= frames.size()) {
            frameIndex = 0;
        }
    }

    @Override
    public Drawable getDrawable() {
        return frames.get(frameIndex);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // Reserves the frame's full height above the baseline and nothing below it, so a tall
            // frame makes the line taller instead of being clipped.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Puts the frame's bottom on the line bottom. With baseline alignment the frame is raised
        // by the font descent so it sits on the baseline.
        int transY = bottom - d.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
