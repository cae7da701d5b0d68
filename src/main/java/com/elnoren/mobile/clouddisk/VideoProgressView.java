/*
 * A ProgressBar that paints its own percentage text centred over the bar. setProgress and
 * refreshText update the progressText field through setText, and onDraw draws the bar via super
 * before measuring and centring that string.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带进度显示的进度条
 */
public class VideoProgressView extends ProgressBar {

    private Paint textPaint;
    /**
     * Starts empty, so no text appears until setProgress or refreshText runs.
     */
    private String progressText = "";

    public VideoProgressView(Context context) {
        super(context);
        initPaint();
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The text is updated before super.setProgress so that any redraw the call triggers
        // already shows the new percentage.
        setText(progress);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        textPaint.getTextBounds(this.progressText, 0, this.progressText.length(), rect);
        // Centred from the text bounds. rect.centerY is usually negative because bounds are
        // measured from the baseline, so subtracting it moves the baseline down until the glyphs
        // sit at mid-height.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.progressText, x, y, this.textPaint);
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        // Text size is in pixels and is not scaled for screen density.
        textPaint.setTextSize(34);
    }

    /**
     * Recomputes the text from the current progress and max. This matters after the max changes,
     * because the stored string is updated only through setText.
     */
    public void refreshText() {
        setText(getProgress());
    }

    public void setText(int progress) {
        // The percentage is truncated toward zero; for example, progress 1 of max 3 gives 33.33,
        // shown as "33 %". Multiplying by 1.0 forces floating-point division, so values below max
        // do not collapse to 0.
        this.progressText = String.valueOf((int) ((progress * 1.0 / getMax()) * 100)) + " %";
    }
}
