/*
 * Draws a cover turn: the upper page slides by touchX - startX, clamped to the view width, over
 * the lower one, and a shadow gradient marks its moving edge.
 */
package com.elnoren.reader.epub.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Turns a page by covering: the upper page moves off (next) or onto (previous) the page below,
 * with a shadow along its edge.
 */
public class CoverPageAnimation extends PageAnimation {

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public CoverPageAnimation(int width, int height, View view, PageAnimationCallback callback, boolean touchEnabled) {
        super(width, height, view, callback, touchEnabled);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = touchX - startX;
        float edge;
        if (direction == Direction.NEXT) {
            // For a next turn, dx is held in [-viewWidth, 0]; a drag of -300 on a 1080-wide view
            // draws the old page at -300 with its right edge at 780.
            dx = Math.max(-viewWidth, Math.min(0, dx));
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, dx, 0, null);
            edge = dx + viewWidth;
        } else {
            // For a previous turn, dx is held in [0, viewWidth], and the new page slides in from
            // the left with its right edge at dx.
            dx = Math.max(0, Math.min(viewWidth, dx));
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
            edge = dx;
        }
        drawEdgeShadow(canvas, (int) edge);
    }

    protected void drawEdgeShadow(Canvas canvas, int edge) {
        // No shadow is drawn when the edge is at or past either side; otherwise a 30-pixel
        // gradient fades rightward from the edge.
        if (edge <= 0 || edge >= viewWidth) {
            return;
        }
        shadow.setBounds(edge, 0, edge + 30, viewHeight);
        shadow.draw(canvas);
    }
}
