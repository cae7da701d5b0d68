/*
 * Makes room for the divider and then paints into that room. getItemOffsets leaves dividerHeight
 * pixels below each row, and onDraw fills that gap across the list's width inside its padding. The
 * height starts at 1 px, and the colour stays Paint's default until setDividerColor is called.
 */
package com.elnoren.mobile.downloadspecial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and height (px) under every row of a chapter list.
 */
public class ChapterDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int dividerHeight = 1;

    public ChapterDividerDecoration() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the first row gets no line above it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts at the child's bottom edge, which is where the reserved gap begins.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
