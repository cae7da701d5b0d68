/*
 * getItemOffsets reserves size pixels after each item but the last, to its right in horizontal
 * mode and below it otherwise, and onDraw paints the divider into that gap for each attached
 * child. Both methods skip the same positions, so a gap is reserved exactly where a divider is
 * drawn. Any orientation other than LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of the given size after every row (vertical lists) or column (horizontal
 * lists) but the last: a colour or an image, inset by the left and right padding.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final int size;
    private final int leftPadding;
    private final int rightPadding;

    /**
     * The colour is wrapped in a ColorDrawable so both constructors draw the same way.
     */
    public ItemDividerDecoration(Context context, int orientation, int color, int size, int leftPadding, int rightPadding) {
        this(context, orientation, new ColorDrawable(color), size, leftPadding, rightPadding);
    }

    public ItemDividerDecoration(Context context, int orientation, Drawable divider, int size, int leftPadding, int rightPadding) {
        this.orientation = orientation;
        this.divider = divider;
        this.size = size;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view whose adapter position is not known, such as one being
        // removed, and it gets no gap.
        int position = parent.getChildAdapterPosition(view);
        // With no adapter or no items the count is 0, so count - 1 is -1 and every position is
        // skipped.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 5 items, positions 0 to 3 get the gap and position 4, the last, gets none.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // In horizontal mode the divider runs down the child's right edge, so leftPadding
                // trims its top and rightPadding its bottom.
                int left = child.getRight();
                divider.setBounds(left, child.getTop() + leftPadding, left + size, child.getBottom() - rightPadding);
            } else {
                // In vertical mode the divider spans the parent's width inside its padding: with
                // width 1080, no parent padding, leftPadding 32 and rightPadding 16, it runs from
                // x 32 to x 1064.
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft() + leftPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - rightPadding, top + size);
            }
            divider.draw(c);
        }
    }
}
