/*
 * Reserves a strip of size pixels after every item but the last and paints the drawable into it.
 * getItemOffsets makes the gap and onDraw fills that same gap, so both must keep the same
 * last-item and orientation tests; orientation 0 puts the strip below an item, and any other value
 * puts it to the right.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the rows of a vertical list (orientation 0) or the columns of a
 * horizontal one, size pixels thick, after every item but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Drawable divider;

    public DividerDecoration(Context context, int orientation, int size, Drawable divider) {
        this.orientation = orientation;
        this.size = size;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter item gets no gap, so nothing follows the final row or column.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 0) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable the gaps still exist and show the list's own background.
        if (divider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The same last-item test as getItemOffsets, so nothing is painted where no gap was
            // made.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == 0) {
                int top = child.getBottom();
                // For a child whose bottom is 100 and a size of 2, the drawable covers y 100 to
                // 102 across the padded width; onDraw paints beneath the items, so only the gap
                // shows it.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
