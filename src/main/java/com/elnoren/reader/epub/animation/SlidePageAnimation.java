/*
 * Draws the slide turn from the inherited drag offset. The current page and the other page move
 * together, always one view width apart.
 */
package com.elnoren.reader.epub.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Turns a page by sliding: both pages move side by side with the finger.
 */
public class SlidePageAnimation extends PageAnimation {

    public SlidePageAnimation(int width, int height, View view, PageAnimationCallback callback, boolean touchEnabled) {
        super(width, height, view, callback, touchEnabled);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = touchX - startX;
        if (direction == Direction.NEXT) {
            // Dragging left turns forward, so dx is clamped to between minus the width and 0. At
            // minus the width the next page sits exactly at x 0.
            dx = Math.max(-viewWidth, Math.min(0, dx));
            canvas.drawBitmap(curBitmap, dx, 0, null);
            canvas.drawBitmap(nextBitmap, dx + viewWidth, 0, null);
        } else {
            // A backward drag is clamped to between 0 and the width. For example, dx 300 on a
            // width of 1080 draws the other page at -780.
            dx = Math.max(0, Math.min(viewWidth, dx));
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, dx, 0, null);
        }
    }
}
