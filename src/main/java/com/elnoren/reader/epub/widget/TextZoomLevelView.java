/*
 * Draws a horizontal slider with seven evenly spaced ticks and a bitmap thumb, and maps the
 * thumb's tick to one of FontUtil.FONT_INDEXES[0] to [6]. onMeasure settles the height.
 * onSizeChanged derives the travel range and step width from the view width minus the thumb width.
 * onDraw paints track, ticks and thumb in that order, so the thumb sits on top. Dragging moves the
 * thumb freely; lifting or cancelling snaps it to a tick, stores the level and notifies the
 * listener, and a level set before layout waits in pendingTextZoomLevel until onSizeChanged knows
 * the step width.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.R;
import com.elnoren.reader.util.FontUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TextZoomLevelView extends View {

    private Bitmap thumbBitmap;

    /**
     * A new anti-aliased fill paint is built on every draw call; the white colour survives only in
     * drawThumb, since the track and ticks overwrite it with thumbBgColor.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.lib_reader_thumb_white_color));
        paint.setDither(true);
        return paint;
    }

    private static final int DEFAULT_HEIGHT_DP = 24;
    /**
     * thumbX is the thumb bitmap's left edge, from 0 to maxThumbX; centerX is half the thumb
     * width, so tick i lies under the thumb's centre when thumbX equals i * stepWidth.
     */
    private float viewHeight, maxThumbX, thumbWidth, thumbHeight, thumbX;
    private float stepWidth, centerX, centerY;
    private static final int STEP_COUNT = 6;
    private int thumbBgColor;
    private OnTextZoomLevelChangeListener listener;
    // -4 表示尚未设置；尺寸确定后在onSizeChanged中再定位滑块
    private int pendingTextZoomLevel = -4;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawTicks(canvas);
        drawThumb(canvas);
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        centerX = thumbWidth / 2;
        // Before the first layout getWidth() is 0, so the range waits for the real onSizeChanged;
        // after layout it is recomputed at once for the new thumb width.
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    public void setThumbBgColor(int thumbBgColor) {
        this.thumbBgColor = thumbBgColor;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // The thumb bitmap must be non-null by now. A bitmap passed to setThumbBitmap changes this
        // range as well as thumbWidth, thumbHeight and centerX.
        maxThumbX = w - thumbBitmap.getWidth();
        // Example: width 300 and a 30px thumb give maxThumbX 270 and stepWidth 45, so ticks fall
        // at x 15, 60, ..., 285.
        stepWidth = maxThumbX / STEP_COUNT;
        centerY = viewHeight / 2;
        // A level set before layout was placed while stepWidth was still 0, so it is re-placed
        // here with the real step width.
        if (pendingTextZoomLevel != -4) {
            setAccuracyThumbPosition(pendingTextZoomLevel);
        }
    }

    private void drawThumb(Canvas canvas) {
        Paint paint = createPaint();
        float top = (viewHeight - thumbHeight) / 2;
        canvas.drawBitmap(thumbBitmap, thumbX, top, paint);
    }

    /**
     * 画出等级条
     */
    private void drawTrack(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(thumbBgColor);
        // The 2px bar runs from the thumb centre at position 0 to the thumb centre at maxThumbX,
        // ending exactly under the first and last ticks.
        float left = thumbWidth / 2;
        float z = thumbWidth / 2;
        float lastX = maxThumbX + z;
        RectF rect = new RectF(left, centerY - 1, lastX, centerY + 1);
        canvas.drawRect(rect, paint);
    }

    /**
     * 画出刻度
     */
    private void drawTicks(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(thumbBgColor);
        paint.setStrokeWidth(3);

        float startY = centerY - 4,
                stopY = centerY + 4;
        for (int i = 0; i <= STEP_COUNT; i++) {
            float startX = centerX + i * stepWidth;
            float stopX = centerX + i * stepWidth;
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    // 高度未确定时固定为24dp
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST, as wrap_content gives, and UNSPECIFIED are replaced, even if the parent
        // offers more room; an EXACTLY height passes through, and width is never changed.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_HEIGHT_DP, getContext().getResources().getDisplayMetrics());
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TextZoomLevelView(Context context) {
        this(context, null);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so a thumb bitmap exists before onSizeChanged reads its width.
     */
    private void init() {
        thumbBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.lib_reader_white_thumb);
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        thumbX = 0;
        centerX = thumbWidth / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maskedAction = event.getAction() & event.getActionMasked();
        // Returning true keeps the gesture's later events coming. DOWN and MOVE only let the thumb
        // follow the finger; the level is settled and reported only on UP or CANCEL.
        switch (maskedAction) {
            case MotionEvent.ACTION_MOVE:
                updateThumbPosition(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                updateThumbPosition(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateThumbPosition(event.getX());
                // The raw touch x is snapped, not the clamped thumbX, so snapToStep's bands decide
                // the final tick.
                onThumbMoved(event.getX());
                invalidate();
                break;
        }
        return true;
    }

    private void updateThumbPosition(float x) {
        // Touches at or left of half the thumb width pin the thumb to 0, and touches at or past
        // maxThumbX pin it to the end; in between the bitmap's left edge, not its centre, follows
        // the finger.
        if (x <= centerX) {
            thumbX = 0;
            return;
        }
        if (x >= maxThumbX) {
            thumbX = maxThumbX;
            return;
        }
        thumbX = x;
    }

    private void onThumbMoved(float x) {
        thumbX = snapToStep(x);
        // Keeping the level as pending lets a later resize put the thumb back on the same tick.
        pendingTextZoomLevel = getTextZoomLevel();
        if (listener != null)
            listener.onTextZoomLevelChanged(getTextZoomLevel());
    }

    public void setTextZoomLevel(int textZoomLevel) {
        pendingTextZoomLevel = textZoomLevel;
        setAccuracyThumbPosition(pendingTextZoomLevel);
    }

    private void setAccuracyThumbPosition(int textZoomLevel) {
        // A value matching none of the seven entries leaves thumbX unchanged but still redraws.
        if (textZoomLevel == FontUtil.FONT_INDEXES[0]) {
            thumbX = 0;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[1]) {
            thumbX = stepWidth;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[2]) {
            thumbX = 2 * stepWidth;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[3]) {
            thumbX = 3 * stepWidth;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[4]) {
            thumbX = 4 * stepWidth;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[5]) {
            thumbX = 5 * stepWidth;
        } else if (textZoomLevel == FontUtil.FONT_INDEXES[6]) {
            thumbX = 6 * stepWidth;
        }
        invalidate();
    }

    public int getTextZoomLevel() {
        // Exact float equality against the same products that snapToStep and
        // setAccuracyThumbPosition assign; any other thumbX, such as one mid-drag, falls through
        // to FONT_INDEXES[2].
        if (thumbX == 0) {
            return FontUtil.FONT_INDEXES[0];
        } else if (thumbX == stepWidth) {
            return FontUtil.FONT_INDEXES[1];
        } else if (thumbX == 2 * stepWidth) {
            return FontUtil.FONT_INDEXES[2];
        } else if (thumbX == 3 * stepWidth) {
            return FontUtil.FONT_INDEXES[3];
        } else if (thumbX == 4 * stepWidth) {
            return FontUtil.FONT_INDEXES[4];
        } else if (thumbX == 5 * stepWidth) {
            return FontUtil.FONT_INDEXES[5];
        } else if (thumbX == 6 * stepWidth) {
            return FontUtil.FONT_INDEXES[6];
        }
        return FontUtil.FONT_INDEXES[2];
    }

    private float snapToStep(float x) {
        // Each band rounds x to the nearer tick, a tie going to the lower one: with stepWidth 45,
        // x 60 and x 67.5 give 45 while x 70 gives 90; negative x gives 0, and anything past 6 *
        // stepWidth gives the last tick. Each branch also writes thumbX itself.
        if ((x >= 0 && x <= stepWidth / 2) || x < 0)
            return thumbX = 0;

        if (x > stepWidth / 2 && x <= stepWidth)
            return thumbX = stepWidth;

        if (x > stepWidth && x <= stepWidth * 1.5)
            return thumbX = stepWidth;

        if (x > stepWidth * 1.5 && x <= stepWidth * 2)
            return thumbX = stepWidth * 2;

        if (x > stepWidth * 2 && x <= stepWidth * 2.5)
            return thumbX = stepWidth * 2;

        if (x > stepWidth * 2.5 && x <= stepWidth * 3)
            return thumbX = stepWidth * 3;

        if (x > stepWidth * 3 && x <= stepWidth * 3.5)
            return thumbX = stepWidth * 3;

        if (x > stepWidth * 3.5 && x <= stepWidth * 4)
            return thumbX = stepWidth * 4;

        if (x > stepWidth * 4 && x <= stepWidth * 4.5)
            return thumbX = stepWidth * 4;

        if (x > stepWidth * 4.5 && x <= stepWidth * 5)
            return thumbX = stepWidth * 5;

        if (x > stepWidth * 5 && x <= stepWidth * 5.5)
            return thumbX = stepWidth * 5;

        if (x > stepWidth * 5.5 && x <= stepWidth * 6)
            return thumbX = stepWidth * 6;

        if (x > stepWidth * 6 || x >= maxThumbX)
            return thumbX = stepWidth * 6;

        return thumbX = x;
    }

    public void setOnTextZoomLevelChangeListener(OnTextZoomLevelChangeListener l) {
        listener = l;
    }

    public interface OnTextZoomLevelChangeListener {
        void onTextZoomLevelChanged(int textZoomLevel);
    }
}
