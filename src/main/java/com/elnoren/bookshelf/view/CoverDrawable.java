/*
 * Draws up to three layers in a fixed order on each draw: the cover bitmap scaled into the bounds,
 * a 40% black dim while downloading or paused, and a 60% black mask when the mask flag is set.
 * When both overlays apply they stack. Each setter stores its value and calls invalidateSelf so
 * the owning view redraws.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A shelf book's cover: the cover image drawn over the whole bounds, dimmed while the book
 * downloads or its download is paused, and under a darker mask when the mask is shown (edit
 * mode).
 */
public class CoverDrawable extends Drawable {

    private static final int DIM_COLOR = Color.argb(0x66, 0, 0, 0);
    private static final int MASK_COLOR = Color.argb(0x99, 0, 0, 0);

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private Bitmap cover;
    private boolean downloading;
    private boolean paused;
    private boolean maskVisible;

    public CoverDrawable(Context context) {
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
        invalidateSelf();
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        invalidateSelf();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidateSelf();
    }

    public void setMaskVisible(boolean maskVisible) {
        this.maskVisible = maskVisible;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A missing or recycled bitmap is skipped, leaving only the overlays over whatever lies
        // beneath.
        if (cover != null && !cover.isRecycled()) {
            // A null source rect scales the whole bitmap to fill the bounds, without keeping its
            // aspect ratio.
            canvas.drawBitmap(cover, null, bounds, bitmapPaint);
        }
        if (downloading || paused) {
            overlayPaint.setColor(DIM_COLOR);
            canvas.drawRect(bounds, overlayPaint);
        }
        if (maskVisible) {
            overlayPaint.setColor(MASK_COLOR);
            canvas.drawRect(bounds, overlayPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the bitmap paint, so the overlays keep their own
        // strength.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the overlays are partly transparent and there may be no cover drawn
        // at all.
        return PixelFormat.TRANSLUCENT;
    }
}
