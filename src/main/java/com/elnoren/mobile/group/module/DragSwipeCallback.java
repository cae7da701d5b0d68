/*
 * Adapts ItemTouchHelper to a list of items. It reports which gestures are on, picks drag and
 * swipe directions from the RecyclerView's layout manager, and passes each finished move or swipe
 * to an ItemMoveListener as adapter positions. Long-press drag and swipe both start off and must
 * be switched on through the setters. The listener may be replaced or left null at any time; while
 * it is null, moves are refused and swipes have no effect here.
 */
package com.elnoren.mobile.group.module;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 提供RecyclerView的 item拖放和侧滑功能
 */
public class DragSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * onItemMoved's return value is handed straight back to ItemTouchHelper as the result of the
     * drag step, so it should be true only when the data was actually reordered.
     */
    public interface ItemMoveListener {
        boolean onItemMoved(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }

    /**
     * May be null; onMove and onSwiped check it on every call.
     */
    private ItemMoveListener listener;

    /**
     * 是否支持长按拖动,默认不支持
     */
    private boolean longPressDragEnabled = false;
    /**
     * 是否支持侧滑，默认不支持
     */
    private boolean swipeEnabled = false;

    public DragSwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    public void setListener(ItemMoveListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so the grid test has to come first or
        // grids would get the linear flags.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // Grid
            final int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Grids drag in all four directions but never swipe: the swipe flags are 0 even when
            // swipeEnabled is true.
            final int swipe = 0;
            return makeMovementFlags(drag, swipe);
        } else if (layoutManager instanceof LinearLayoutManager) {
            //Linear
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            int dragFlags;
            int swipeFlags;
            // A horizontal list drags along the row and swipes across it; a vertical list is the
            // reverse, e.g. vertical gives drag UP|DOWN and swipe LEFT|RIGHT.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                // Any other orientation value allows no movement.
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Layout managers that are neither grid nor linear, such as a staggered grid, get 0, so
        // their items can be neither dragged nor swiped.
        return 0;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter change is
            // waiting for layout; the listener receives it unchanged.
            return listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            // ItemTouchHelper keeps the swiped view off-screen until the adapter is notified, so
            // the listener has to remove or restore the item.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
