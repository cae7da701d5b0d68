/*
 * Draws a row of four filled color circles for a theme and lets the user pick one by tapping.
 * setThemeColor loads the four colors, onSizeChanged records the height that centers the row, and
 * onDraw recomputes each circle's position and its hit rectangle on every pass. A finger lift goes
 * through selectAt, which tests the hit rectangles in order, stores the chosen index in
 * selectedIndex, redraws and notifies the listener. setSelectColor sets the same index from a
 * ColorHelper color ordinal but never notifies. The hit rectangles are only built while drawing,
 * so taps before the first draw find no circle.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.util.ColorHelper;

public class EpubColorSelectorView extends View {
    /**
     * Default size in dp, used by onMeasure when the parent leaves the size open.
     */
    private static final int DEFAULT_WIDTH = 150;
    private static final int DEFAULT_HEIGHT = 40;
    /**
     * These are raw pixel values, not scaled by density: the selected outer ring is drawn at
     * radius + 7 with a 4px stroke, and the inner ring at radius + 4.
     */
    private static final int SELECTED_STROKE_WIDTH = 4;
    private static final int STROKE_WIDTH = 4;
    private static final int SELECTED_RING_OFFSET = 7;
    /**
     * Both are in dp; init converts them to pixels once.
     */
    private static final int ITEM_SPACING_DP = 20;
    private static final int RADIUS_DP = 10;

    /**
     * Called from selectAt with an index from 0 to 3, counted left to right.
     */
    public interface ColorSelectListener {
        /**
         * 选择颜色
         * @param index 选中的颜色索引
         */
        void onSelectColorIndex(int index);
    }

    private int radius;
    /**
     * The fills of the circles from left to right; they stay 0, which is transparent, until
     * setThemeColor is called.
     */
    private int color0, color1, color2, color3;
    /**
     * Touch areas of the four circles, replaced on each draw and read by selectAt.
     */
    private RectF rect0, rect1, rect2, rect3;
    private int selectedIndex = -1; //选中点,-1表示未选中
    private int spacing;//间隔20dp
    /**
     * Half of spacing, rounded down; the hit rectangles are widened by this much on each side.
     */
    private int halfSpacing;
    private ColorSelectListener listener;
    /**
     * Height from the last onSizeChanged; the circles are centered vertically on half of it.
     */
    private int viewHeight;

    public EpubColorSelectorView(Context context) {
        this(context, null);
    }

    public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Truncates to whole pixels, so at density 2 spacing is 40px, radius 20px and halfSpacing
        // 20px.
        float density = getContext().getResources().getDisplayMetrics().density;
        spacing = (int) (ITEM_SPACING_DP * density);
        radius = (int) (RADIUS_DP * density);
        rect0 = new RectF();
        rect1 = new RectF();
        rect2 = new RectF();
        rect3 = new RectF();
        halfSpacing = spacing / 2;
    }

    /**
     * Resolves each slot's color from ColorHelper for the given theme. It doesn't invalidate, so
     * new colors appear only on the next draw, such as one caused by setSelectColor or a tap.
     */
    public void setThemeColor(int theme) {
        color2 = getContext().getResources().getColor(ColorHelper.getColorRes(theme, ColorHelper.COLOR.TWO.ordinal()));
        color3 = getContext().getResources().getColor(ColorHelper.getColorRes(theme, ColorHelper.COLOR.THREE.ordinal()));
        color0 = getContext().getResources().getColor(ColorHelper.getColorRes(theme, ColorHelper.COLOR.ZERO.ordinal()));
        color1 = getContext().getResources().getColor(ColorHelper.getColorRes(theme, ColorHelper.COLOR.ONE.ordinal()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColorCircles(canvas, selectedIndex);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A loose width or height (AT_MOST or UNSPECIFIED) becomes an exact 150 by 40 dp even if
        // an AT_MOST limit is smaller, while EXACTLY specs pass through unchanged; at density 2
        // the default is 300 by 80 pixels.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = heightMeasureSpec;
        int width = widthMeasureSpec;
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT,
                    getContext().getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH,
                    getContext().getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(width, height);
    }

    /**
     * Each draw builds a fresh antialiased paint that starts with a 2px stroke and color0;
     * drawColorCircles then changes its color and width for each circle.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setColor(color0);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift selects. Returning true for every action keeps this view receiving
        // the rest of the gesture, so the ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectAt(event.getX(), event.getY());
        }
        return true;
    }


    private void drawColorCircles(Canvas canvas, int selectedIndex) {
        // The first center sits radius plus 10 pixels from the left edge, and each later center is
        // one diameter plus spacing further. At density 2, with an 80px height, the centers are x
        // = 30, 110, 190 and 270 at y = 40.
        float startX = radius + RADIUS_DP;
        float startY = viewHeight / (float) 2;
        Paint paint = createPaint();
        // FILL_AND_STROKE, with the larger circles drawn first, lets each smaller circle cover the
        // middle of the previous one. Only a ring stays visible: color2 and then black for the
        // selected slot, white for the others.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float startDrawX;
        int size = radius * 2;
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0://第一个点
                    startDrawX = startX;
                    if (i == selectedIndex) {//选中
                        paint.setColor(color2);
                        paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
                        canvas.drawCircle(startDrawX, startY, radius + SELECTED_RING_OFFSET, paint);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.BLACK);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    } else {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    }
                    paint.setColor(color0);
                    // The hit rectangle runs from halfSpacing left of and above the center to a
                    // diameter plus halfSpacing right of and below it; for circle 0 at density 2
                    // that is x 10 to 90 and y 20 to 100.
                    rect0 = new RectF(startDrawX - halfSpacing, startY - halfSpacing, startDrawX + size + halfSpacing, startY + size + halfSpacing);
                    canvas.drawCircle(startDrawX, startY, radius, paint);
                    break;
                case 1:
                    // Each later case adds one more diameter plus spacing to startX and builds its
                    // hit rectangle the same way as case 0.
                    startDrawX = startX + size + spacing;
                    rect1 = new RectF(startDrawX - halfSpacing, startY - halfSpacing, startDrawX + size + halfSpacing, startY + size + halfSpacing);
                    if (i == selectedIndex) {//选中
                        paint.setColor(color2);
                        paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
                        canvas.drawCircle(startDrawX, startY, radius + SELECTED_RING_OFFSET, paint);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.BLACK);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    } else {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    }
                    paint.setColor(color1);
                    canvas.drawCircle(startDrawX, startY, radius, paint);
                    break;
                case 2:
                    startDrawX = startX + size + spacing + size + spacing;
                    rect2 = new RectF(startDrawX - halfSpacing, startY - halfSpacing, startDrawX + size + halfSpacing, startY + size + halfSpacing);
                    if (i == selectedIndex) {//选中
                        paint.setColor(color2);
                        paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
                        canvas.drawCircle(startDrawX, startY, radius + SELECTED_RING_OFFSET, paint);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.BLACK);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    } else {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    }
                    // Slot 2 is filled with color2, the same color as the selected ring, so when
                    // it is selected its ring matches its fill.
                    paint.setColor(color2);
                    canvas.drawCircle(startDrawX, startY, radius, paint);
                    break;
                case 3:
                    startDrawX = startX + size + spacing + size + spacing + size + spacing;
                    rect3 = new RectF(startDrawX - halfSpacing, startY - halfSpacing, startDrawX + size + halfSpacing, startY + size + halfSpacing);
                    if (i == selectedIndex) {//选中
                        paint.setColor(color2);
                        paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
                        canvas.drawCircle(startDrawX, startY, radius + SELECTED_RING_OFFSET, paint);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.BLACK);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    } else {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(startDrawX, startY, radius + STROKE_WIDTH, paint);
                    }
                    paint.setColor(color3);
                    canvas.drawCircle(startDrawX, startY, radius, paint);
                    break;
            }
        }
    }


    public void selectAt(float x, float y) {
        // The first rectangle that contains the point wins.
        if (rect0.contains(x, y)) {
            selectedIndex = 0;
            invalidate();
        } else if (rect1.contains(x, y)) {
            selectedIndex = 1;
            invalidate();
        } else if (rect2.contains(x, y)) {
            selectedIndex = 2;
            invalidate();
        } else if (rect3.contains(x, y)) {
            selectedIndex = 3;
            invalidate();
        }
        // A tap that misses every rectangle leaves selectedIndex unchanged, so the listener still
        // receives the current selection if there is one; nothing is reported while it is -1.
        if (listener != null && selectedIndex != -1) {
            listener.onSelectColorIndex(selectedIndex);
        }
    }

    /**
     * 设置选中的颜色
     */
    public void setSelectColor(int colorIndex) {
        // Resetting first means an ordinal that matches none of the four COLOR constants clears
        // the selection.
        selectedIndex = -1;
        if (colorIndex == ColorHelper.COLOR.TWO.ordinal()) {
            selectedIndex = 2;
        } else if (colorIndex == ColorHelper.COLOR.ZERO.ordinal()) {
            selectedIndex = 0;
        } else if (colorIndex == ColorHelper.COLOR.THREE.ordinal()) {
            selectedIndex = 3;
        } else if (colorIndex == ColorHelper.COLOR.ONE.ordinal()) {
            selectedIndex = 1;
        }
        invalidate();
    }

    public void setOnColorSelectChangeListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
