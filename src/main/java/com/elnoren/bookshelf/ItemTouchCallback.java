/*
 * Drives ItemTouchHelper for a RecyclerView: it allows vertical drags and sideways swipes, but
 * each can start only when its switch is on, and both are off until set. A drag passes both
 * adapter positions to the TouchListener, whose answer tells ItemTouchHelper whether the move
 * happened; a swipe passes the swiped position.
 */
package com.elnoren.bookshelf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the user reorder a list by dragging its items up and down (and, when enabled, swipe them
 * away); the TouchListener moves the data and says whether the move is taken.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface TouchListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemSwipe(int position);
    }

    private final TouchListener listener;
    private boolean dragEnabled;
    private boolean swipeEnabled;

    public ItemTouchCallback(TouchListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // The directions are fixed; whether a long-press drag or a swipe may begin depends only on
        // the two switches.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Without a listener every move is refused; a true answer makes ItemTouchHelper treat the
        // item as moved to the target's place.
        return listener != null && listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwipe(viewHolder.getAdapterPosition());
        }
    }
}
