/*
 * Draws a scrollable column of adapter items, five rows tall, and reports the row the user settles
 * on. All movement lives in one float, scrollOffset: drags change it through the GestureDetector,
 * and flings through an OverScroller read back in computeScroll. snap rounds it to a whole row,
 * updates selectedItem and calls the listener. onDraw derives every row's position from
 * scrollOffset and the row height, which follows the text size, so setTextSize also changes
 * layout.
 */
package com.elnoren.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.elnoren.pickerview.adapter.WheelAdapter;
import com.elnoren.pickerview.listener.OnItemSelectedListener;

/**
 * Vertical wheel of text items: the centre row (between two divider lines) is the selected one.
 * Dragging or flinging scrolls it; it then snaps to a row and reports the index. A cyclic wheel
 * wraps around at both ends. A label is appended to each item's text.
 */
public class WheelView extends View {

    /**
     * Rows that fit the measured height. onDraw paints from three rows above the centre row to
     * four below, so rows sliding in at either edge are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int gravity = Gravity.CENTER;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private String label;
    private boolean centerLabel;
    private int labelGravity = Gravity.CENTER;
    private int textXOffset;
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    /** Scroll position in px: item i is at the centre when scrollY == i * itemHeight. */
    private float scrollOffset;
    private int selectedItem;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        setTextSize(18);
        // onDown stops any running fling so a touch catches the wheel. Its true return lets the
        // detector go on to report scrolls and flings.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items to the centre. A non-cyclic wheel stops at its first and last
                // rows.
                scrollOffset = clamp(scrollOffset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated to match that direction. A cyclic wheel gets half-range
                // int bounds as an effectively open range; a non-cyclic one gets the span of its
                // items.
                scroller.fling(0, (int) scrollOffset, 0, (int) -velocityY, 0, 0,
                        cyclic ? Integer.MIN_VALUE / 2 : 0, cyclic ? Integer.MAX_VALUE / 2 : maxOffset());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Keeps the previous selection when it still fits the new adapter, else moves to the last
        // item. An empty adapter selects 0.
        setCurrentItem(Math.min(selectedItem, Math.max(0, count() - 1)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        outPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        // Row height, and with it the measured height, depends on the text size.
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * true: the label is drawn once, beside the centre item (at the right edge when the label
     * gravity is END/RIGHT, else just after the text); false: every item carries it.
     */
    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setLabelGravity(int labelGravity) {
        this.labelGravity = labelGravity;
        invalidate();
    }

    /** Shifts the item text horizontally by offset px. */
    public void setTextXOffset(int offset) {
        textXOffset = offset;
        invalidate();
    }

    /**
     * Jumps without animation and does not call the listener, so only user scrolls are reported.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        selectedItem = index;
        scrollOffset = index * itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Row height is 1.8 times the font's ascent-to-descent height, leaving space between rows.
        return (fm.descent - fm.ascent) * 1.8f;
    }

    private int maxOffset() {
        return (int) (Math.max(0, count() - 1) * itemHeight());
    }

    private float clamp(float offset) {
        return cyclic ? offset : Math.max(0, Math.min(maxOffset(), offset));
    }

    /**
     * Maps any index, negatives included, into 0..n-1: with n = 24, -1 gives 23 and 25 gives 1.
     */
    private int wrap(int index) {
        int n = count();
        return n == 0 ? 0 : ((index % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for VISIBLE_ITEMS rows; the width follows the parent's spec.
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A release snaps here only when no fling is running. After a fling, computeScroll snaps
        // once the scroller stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // computeScroll runs during drawing, and invalidate asks for another frame until the
            // scroller is done.
            scrollOffset = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                snap();
            }
            invalidate();
        }
    }

    private void snap() {
        if (count() == 0) {
            return;
        }
        // Rounds to the nearest row: with rows 40 px high, offset 95 gives index 2 and offset 80.
        // In a cyclic wheel the offset keeps its unwrapped value and only the reported index is
        // wrapped, so -1 becomes count - 1.
        int index = Math.round(scrollOffset / itemHeight());
        scrollOffset = index * itemHeight();
        int newItem = cyclic ? wrap(index) : Math.max(0, Math.min(count() - 1, index));
        invalidate();
        selectedItem = newItem;
        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        outPaint.setColor(textColorOut);
        centerPaint.setColor(textColorCenter);
        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, dividerPaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, dividerPaint);

        // Starts three rows above the centre row and covers eight rows: offset 80 with rows of 40
        // gives rows -1 to 6. A non-cyclic wheel skips indexes outside the list.
        int first = (int) Math.floor(scrollOffset / h) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (!cyclic && (i < 0 || i >= n)) {
                continue;
            }
            Object item = adapter.getItem(cyclic ? wrap(i) : i);
            // Row i sits i row heights below the centre line, shifted up by the scroll offset.
            float y = centerY + i * h - scrollOffset;
            // A row uses the centre colour while its middle is within half a row of the centre
            // line, that is, between the dividers.
            Paint paint = Math.abs(y - centerY) < h / 2 ? centerPaint : outPaint;
            String text = (item == null ? "" : item.toString()) + (label == null || centerLabel ? "" : label);
            float width = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - width;
            } else {
                x = (getWidth() - width) / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline so the text is centred vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, x + textXOffset, baseline, paint);
            // With centerLabel, the label is drawn once, in the row currently painted with the
            // centre paint.
            if (centerLabel && label != null && paint == centerPaint) {
                int labelHorizontal = labelGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                float labelX = labelHorizontal == Gravity.RIGHT || labelHorizontal == Gravity.END
                        ? getWidth() - getPaddingRight() - paint.measureText(label)
                        : x + textXOffset + width;
                canvas.drawText(label, labelX, baseline, paint);
            }
        }
    }
}
