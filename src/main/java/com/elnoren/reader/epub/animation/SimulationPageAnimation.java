package com.elnoren.reader.epub.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The paper-like turn (the default mode), in a plain form: the turning page covers the page below
 * as in CoverPageAnimation, and its back shows as a lighter strip folding over along the edge.
 */
public class SimulationPageAnimation extends CoverPageAnimation {

    private final Paint backPaint = new Paint();

    public SimulationPageAnimation(int width, int height, View view, PageAnimationCallback callback, boolean touchEnabled) {
        super(width, height, view, callback, touchEnabled);
        backPaint.setColor(0x22FFFFFF);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        super.drawMove(canvas);
        float dx = touchX - startX;
        float edge = direction == Direction.NEXT
                ? Math.max(0, Math.min(viewWidth, dx + viewWidth))
                : Math.max(0, Math.min(viewWidth, dx));
        // The folded-back part is as wide as a quarter of what has turned, at most 60 px.
        float fold = Math.min(60, (viewWidth - edge) / 4);
        if (direction == Direction.NEXT && fold > 0) {
            canvas.drawRect(edge - fold, 0, edge, viewHeight, backPaint);
        }
    }
}
