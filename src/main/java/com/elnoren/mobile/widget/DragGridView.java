/*
 * Wraps the caller's adapter so that header views fill whole rows ahead of the items, and turns a
 * long press into a drag that is then tracked through the grid's own touch events. The long-click
 * listener shifts the pressed grid position to an adapter position and calls startDrag, which
 * records dragPosition and hoverPosition. From then on onTouchEvent bypasses GridView handling,
 * reports each newly hovered draggable item, and reports the final move when the finger lifts.
 * dragPosition also serves as the flag that a drag is in progress.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with full-width header rows above its items whose items can be dragged to a new place.
 * Each header takes one row, that is getNumColumns() positions of the grid, so the adapter
 * position of an item is the grid position minus getHeaderViewCount() * getNumColumns(). A long
 * press starts a drag; lifting the finger over another item ends it there. Positions given to the
 * {@link OnGridDragListener} are adapter positions; items set undraggable are neither moved nor
 * moved onto.
 */
public class DragGridView extends GridView {

    public interface OnGridDragListener {
        void onDragStarted(int position);

        void onDragMoved(int oldPosition, int newPosition);

        void onDragFinished(int oldPosition, int newPosition);
    }

    private final List<View> headers = new ArrayList<View>();
    private OnGridDragListener dragListener;
    /**
     * Adapter positions excluded from dragging; never null, since the setter maps null to an empty
     * array, so isDraggable can loop without a check.
     */
    private int[] undragablePositions = new int[0];
    /**
     * INVALID_POSITION here means no drag is running; onTouchEvent tests this before anything
     * else.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Last position reported to onDragMoved, so each report runs from the previous hover rather
     * than from the start.
     */
    private int hoverPosition = INVALID_POSITION;
    /**
     * Fallback for getNumColumns when the superclass reports no positive count.
     */
    private int numColumns = AUTO_FIT;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position includes header cells, so it is shifted first; a header or
                // undraggable cell makes startDrag return false, leaving the long press
                // unconsumed.
                return startDrag(toAdapterPosition(position));
            }
        });
    }

    public void addHeaderView(View header) {
        headers.add(header);
        ListAdapter adapter = getAdapter();
        // The wrapper recomputes header cells on every call, so notifying its observers is enough
        // for the grid to pick up the new row; before setAdapter there is nothing to notify.
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyChanged();
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public int getNumColumns() {
        // Falls back to the last value passed to setNumColumns and then to 1, so the division in
        // getView and the shift in toAdapterPosition never use zero or a negative count.
        int columns = super.getNumColumns();
        if (columns > 0) {
            return columns;
        }
        return numColumns > 0 ? numColumns : 1;
    }

    public void setOnDragListener(OnGridDragListener listener) {
        this.dragListener = listener;
    }

    public void setUndragablePositions(int[] positions) {
        this.undragablePositions = positions == null ? new int[0] : positions;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // After this, getAdapter() returns the wrapper, and every grid position includes the
        // header cells.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    /** The adapter position of a grid position, negative on header rows. */
    private int toAdapterPosition(int gridPosition) {
        // Example: with 2 headers and 3 columns, grid position 7 is adapter position 1, and grid
        // positions 0 to 5 give -6 to -1.
        return gridPosition - headers.size() * getNumColumns();
    }

    private boolean isDraggable(int adapterPosition) {
        ListAdapter adapter = getAdapter();
        // A point outside any cell yields INVALID_POSITION, which stays negative after the shift
        // and fails the range test below, as do header cells.
        int count = adapter instanceof HeaderAdapter ? ((HeaderAdapter) adapter).inner.getCount() : 0;
        if (adapterPosition < 0 || adapterPosition >= count) {
            return false;
        }
        for (int position : undragablePositions) {
            if (position == adapterPosition) {
                return false;
            }
        }
        return true;
    }

    private boolean startDrag(int adapterPosition) {
        if (!isDraggable(adapterPosition)) {
            return false;
        }
        dragPosition = adapterPosition;
        hoverPosition = adapterPosition;
        if (dragListener != null) {
            dragListener.onDragStarted(adapterPosition);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        // Computed for every action; over a header, a blank cell or no cell it is negative and
        // fails isDraggable.
        int target = toAdapterPosition(pointToPosition((int) event.getX(), (int) event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Hovering headers, blanks or undraggable items keeps the last hover, so the next
                // report starts from it.
                if (target != hoverPosition && isDraggable(target)) {
                    if (dragListener != null) {
                        dragListener.onDragMoved(hoverPosition, target);
                    }
                    hoverPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The drag ends whether or not the drop is reported; onDragFinished receives the
                // start position, not the last hover, and is skipped for a drop on the start cell
                // or a non-draggable cell.
                int from = dragPosition;
                dragPosition = INVALID_POSITION;
                if (isDraggable(target) && target != from && dragListener != null) {
                    dragListener.onDragFinished(from, target);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag without onDragFinished; hoverPosition stays stale until the next
                // startDrag resets it.
                dragPosition = INVALID_POSITION;
                return true;
            default:
                // Other actions are consumed without reaching GridView, so the grid does not
                // scroll during a drag.
                return true;
        }
    }

    /** Puts each header in the first cell of its own row and blank cells after it. */
    private class HeaderAdapter implements WrapperListAdapter {

        final ListAdapter inner;
        /**
         * The same observers are registered on the inner adapter; this list lets header changes,
         * which the inner adapter cannot see, be signalled too.
         */
        private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        void notifyChanged() {
            // Iterates over a copy, so an observer that unregisters inside onChanged does not
            // disturb the loop.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
                observer.onChanged();
            }
        }

        private int headerCells() {
            return headers.size() * getNumColumns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int adapterPosition = position - headerCells();
            return adapterPosition < 0 ? null : inner.getItem(adapterPosition);
        }

        @Override
        public long getItemId(int position) {
            int adapterPosition = position - headerCells();
            return adapterPosition < 0 ? -1 : inner.getItemId(adapterPosition);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            int adapterPosition = position - headerCells();
            // Header and blank cells are not recycled by type, which matches getView building a
            // new FullWidthCell for them each time and lets getViewTypeCount add no extra type.
            return adapterPosition < 0 ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(adapterPosition);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return inner.getView(position - cells, convertView, parent);
            }
            int columns = getNumColumns();
            // Example: with 3 columns, positions 3, 4 and 5 all map to header 1; position 3 holds
            // it, while 4 and 5 are blanks.
            View header = headers.get(position / columns);
            return new FullWidthCell(getContext(), position % columns == 0 ? header : null, header);
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, as isEnabled shows, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int adapterPosition = position - headerCells();
            return adapterPosition >= 0 && inner.isEnabled(adapterPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
            inner.unregisterDataSetObserver(observer);
        }
    }

    /** A grid cell as wide as the grid holding a header, or a blank cell as tall as that header. */
    private class FullWidthCell extends FrameLayout {

        private final View header;

        FullWidthCell(Context context, View content, View header) {
            super(context);
            this.header = header;
            if (content != null) {
                // A view can have only one parent, and each call to getView builds a new cell, so
                // the header is detached from its earlier cell first.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                addView(content);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A cell holding the header is measured at the grid's inner width, wider than its
            // column, so the header spans the row; a blank cell keeps its column width and copies
            // the header's last measured height so the row stays even.
            int width = DragGridView.this.getMeasuredWidth() - DragGridView.this.getPaddingLeft()
                    - DragGridView.this.getPaddingRight();
            if (getChildCount() > 0) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
            }
        }
    }
}
