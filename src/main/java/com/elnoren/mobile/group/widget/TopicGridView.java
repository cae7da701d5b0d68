package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * A fixed grid (four columns) of the cells a GridAdapter makes, e.g. the images attached to a
 * topic. refresh() rebuilds the cells, handing each old cell back to the adapter for reuse.
 */
public class TopicGridView extends GridLayout {

    public interface GridAdapter {
        int getCount();

        View getView(View convertView, int position);
    }

    private GridAdapter adapter;

    public TopicGridView(Context context) {
        this(context, null);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    /**
     * Sets the adapter and builds its cells.
     */
    public void setAdpter(GridAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void refresh() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        int count = adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.length ? old[i] : null;
            addView(adapter.getView(convertView, i));
        }
    }
}
