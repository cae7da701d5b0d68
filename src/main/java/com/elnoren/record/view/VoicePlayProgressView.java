/*
 * Image view that draws a circular progress arc over its image, filling clockwise from the top in
 * proportion to curLength over maxLength. The arc appears only while showProgress is set and
 * curLength does not exceed maxLength. setCurLength triggers a redraw, while the other setters
 * take effect on the next one.
 */
package com.elnoren.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class VoicePlayProgressView extends ImageView {
    private Paint paint;
    /**
     * Arc stroke width in pixels; the drawing rectangle is inset by half of it so the stroke stays
     * inside the view.
     */
    private final int strokeWidth = 8;
    private RectF arcRect;
    /**
     * 当前录音长度
     */
    private long curLength;
    /**
     * 最大录音长度
     */
    private long maxLength;

    private boolean showProgress;


    public VoicePlayProgressView(Context context) {
        super(context);
        paint = new Paint();
        arcRect = new RectF();
    }

    public VoicePlayProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Squares the drawing area on the smaller side and anchors it at the top-left: a 100 x 80
        // view gives an arc box from 4 to 76 on both axes.
        if (width != height) {
            int size = Math.min(width, height);
            width = size;
            height = size;
        }
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = width - strokeWidth / 2;
        arcRect.bottom = height - strokeWidth / 2;

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        if (showProgress && curLength <= maxLength) {
            paint.setColor(Color.rgb(0x00, 0x99, 0xff));
            // Starts at -90 degrees, which is 12 o'clock; curLength 15000 out of maxLength 60000
            // sweeps 90 degrees.
            canvas.drawArc(arcRect, -90, ((float) curLength / (float) maxLength) * 360, false, paint);
        }
    }


    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public long getCurLength() {
        return curLength;
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
        invalidate();
    }
}
