/* Stand-in for DragSortListView (not served): a ListView whose rows are dragged by a long press and dropped on another row. */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drag here starts only on a long press and draws nothing while it lasts: the row stays
        // in place until release. The library instead floats a copy of the row under the finger
        // and shifts the other rows.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!dragEnabled || dropListener == null || toItem(position) < 0) {
                    return false;
                }
                dragFrom = position;
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int fromItem = toItem(dragFrom);
                int toItem = toItem(to);
                dragFrom = INVALID_POSITION;
                if (toItem >= 0 && toItem != fromItem) {
                    dropListener.drop(fromItem, toItem);
                }
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                dragFrom = INVALID_POSITION;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** A list position less the header rows, or -1 for a header, footer or no row. */
    private int toItem(int position) {
        if (position == INVALID_POSITION) {
            return -1;
        }
        int item = position - getHeaderViewsCount();
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return item >= 0 && item < count ? item : -1;
    }
}
