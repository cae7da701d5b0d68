/*
 * Shows the record button image over a circle whose radius follows the current volume. setVolume
 * stores the value and asks for a redraw. onDraw turns the value into a radius and paints the
 * circle before the image, so the image stays on top.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.libspeechrecognizer.DensityUtil;

/**
 * 录音按钮
 */

public class RecordBtnView extends ImageView {
    /** 最小可录制音量，超过这个值才生长 */
    private final static double GROW_THRESHOLD = 12;
    /** 最大音量 */
    private final static double VOLUME_MAX = 30;
    /** 最小半径 */
    private int minRadius;
    /** 最大半径 */
    private int maxRadius;
    /** 音量变化时半径生长间距，根据最大最小值算出 */
    private double radiusStep;
    /** 当前音量 */
    private double volume = -1;
    private Paint paint;

    public RecordBtnView(Context context) {
        this(context, null);
    }

    public RecordBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        minRadius = DensityUtil.dp2px(getContext(), 37.5f);
        maxRadius = DensityUtil.dp2px(getContext(), 60f);
        // Pixels of radius per unit of volume above the threshold, spread so that a volume of 30
        // reaches maxRadius.
        double stepDp = (maxRadius - minRadius) / (VOLUME_MAX - GROW_THRESHOLD);
        radiusStep = stepDp;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x4c0099ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A value of zero or below, such as the -1 used when idle, draws no circle.
        if (volume > 0) {
            int halfWidth = getWidth() / 2;
            int halfHeight = getHeight() / 2;
            int radius = minRadius;
            if (volume > GROW_THRESHOLD) {
                // A volume at or below 12 keeps minRadius, and above it the radius grows linearly.
                // A volume of 21, halfway from 12 to 30, gives a radius halfway between min and
                // max, and anything past 30 is capped at maxRadius.
                radius = (int) ((volume - GROW_THRESHOLD) * radiusStep + minRadius);
                if (radius > maxRadius) {
                    radius = maxRadius;
                }
            }
            canvas.drawCircle(halfWidth, halfHeight, radius, paint);
        }
        super.onDraw(canvas);
    }

    public void setVolume(double volume) {
        this.volume = volume;
        postInvalidate();
    }
}
