/*
 * Draws solid divider strips between RecyclerView items. getItemOffsets widens each item's bounds
 * by dividerSize: on the right when the layout manager scrolls horizontally, on the bottom
 * otherwise. onDraw then paints a rectangle in the paint's color into that gap. The orientation is
 * stored in isHorizontal by getItemOffsets and read by onDraw.
 */
package com.elnoren.reader.pdz.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Divider thickness in pixels, used both for the reserved gap and the drawn strip, so the two
     * match.
     */
    private int dividerSize;
    private Paint paint;
    private boolean drawLast;//是否绘制最后一个item
    private boolean isHorizontal;

    public DividerItemDecoration(int color, int dividerSize) {
        this(color, dividerSize, false);
    }

    public DividerItemDecoration(int color, int dividerSize, boolean drawLast) {
        this.dividerSize = dividerSize;
        this.drawLast = drawLast;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    /**
     * 调整item绘制区域
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager != null) {
            // onDraw has no layout-manager check of its own and reads this cached value; until
            // this runs, isHorizontal stays false and dividers draw as horizontal lines.
            isHorizontal = layoutManager.canScrollHorizontally();
        } else {
            return;//无法调整
        }

        if (isHorizontal) {//水平滑动，竖线
            outRect.right = outRect.right + dividerSize;
        } else {
            outRect.bottom = outRect.bottom + dividerSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        Rect drawRect = new Rect();
        int childCount = parent.getChildCount();
        if (!drawLast) {//不绘制最后一项
            // Only drawing is skipped for the last attached child; getItemOffsets still reserves
            // the gap after it. With 5 children attached and drawLast false, dividers are drawn
            // after children 0 to 3.
            childCount -= 1;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isHorizontal) {//水平滑动，竖线
                drawRect.left = child.getRight();
                drawRect.right = drawRect.left + dividerSize;
                drawRect.top = parent.getPaddingTop();
                drawRect.bottom = parent.getHeight() - parent.getPaddingBottom();
            } else {
                drawRect.left = parent.getPaddingLeft();
                drawRect.right = parent.getWidth() - parent.getPaddingRight();
                drawRect.top = child.getBottom();
                drawRect.bottom = drawRect.top + dividerSize;
            }

            c.drawRect(drawRect, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
