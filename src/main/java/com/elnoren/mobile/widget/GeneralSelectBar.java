/*
 * Draws a bar under a horizontal row of child tabs. moveIndicator stores the pager's tab position,
 * fraction and pixel shift, marks one child selected and asks for a redraw. onDraw then reads the
 * three stored fields and places the bar between the current child and the next one.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs (its children) with an indicator line under the current one, moved as the pager
 * scrolls.
 */
public class GeneralSelectBar extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int position;
    private float positionOffset;
    private float extraOffset;

    public GeneralSelectBar(Context context) {
        this(context, null);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and without this call the bar would never be
        // painted.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF0099FF);
        // 2 dp converted to pixels and truncated, e.g. 6 px at density 3.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Places the indicator between tab position and position + 1 by positionOffset (0 to 1), and
     * marks the nearer tab selected; extraOffset shifts it by that many pixels.
     */
    public void moveIndicator(int position, float positionOffset, float extraOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        this.extraOffset = extraOffset;
        // Example: position 1 with offset 0.6 selects child 2, while offset 0.5 exactly still
        // selects child 1.
        int selected = positionOffset > 0.5f ? position + 1 : position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no children, or a position outside the row, nothing is drawn.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: the tab spans 0 to 100, the next tab 100 to 250, and the offset is 0.4, so the
        // bar spans 40 to 160. On the last tab there is no next one, so the bar stays put.
        if (positionOffset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        left += extraOffset;
        right += extraOffset;
        // The bar fills the bottom indicatorHeight pixels of this view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
