/*
 * Hand-drawn spinner: each onDraw paints a grey full-circle track and a white 45-degree arc that
 * starts at startAngle. It then advances startAngle by 10 degrees and schedules the next draw 30
 * ms later. The bar's progress value is not used in drawing. The single Paint is reset after each
 * stroke so that style and color do not carry over.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.reader.pdz.cache.DisplayUtils;

public class CircleProgressBar extends ProgressBar {
    private RectF arcBounds;
    private Paint paint;
    private int startAngle = 0;
    private int sweepAngle = 45;
    private int strokeWidth = 2;
    private int trackColor,progressColor;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackColor = Color.rgb(135,138,140);
       progressColor = Color.rgb(255,255,255);

        // The 2 held in the field is read as dp and overwritten with pixels, so init must run only
        // once per instance.
        strokeWidth = DisplayUtils.dpToPx(getContext(), (float) strokeWidth);
        arcBounds = new RectF();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Inset by the stroke width plus padding so the stroke stays inside the view.
        arcBounds.set(strokeWidth + getPaddingLeft(), strokeWidth + getPaddingTop(),
                getWidth() - strokeWidth - getPaddingRight(),getHeight() - strokeWidth - getPaddingBottom());

        drawTrack(canvas, arcBounds);
        drawProgress(canvas, arcBounds);
        // At 10 degrees per 30 ms frame a full turn takes 36 frames, about 1.1 s; the modulo below
        // keeps startAngle between 0 and 350.
        startAngle += 10;

        postInvalidateDelayed(30);
        startAngle = startAngle % 360;
    }

    private void drawTrack(Canvas canvas, RectF arcBounds) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);

        canvas.save();
        canvas.drawArc(arcBounds, 0, 360, false, paint);
        canvas.restore();
        resetPaint();
    }

    private void drawProgress(Canvas canvas, RectF arcBounds) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);

        canvas.save();
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        canvas.restore();
        resetPaint();
    }

    private void resetPaint() {
        paint.reset();
        initPaint();
    }
}
