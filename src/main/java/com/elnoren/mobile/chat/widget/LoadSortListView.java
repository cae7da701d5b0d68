package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows can be dragged into a new order, with a tip shown in its place while it is empty.
 */
public class LoadSortListView extends FrameLayout {
    private DragSortListView listView;
    private TextView emptyView;
    private boolean showEmptyTip;

    public LoadSortListView(Context context) {
        super(context);
        init();
    }

    public LoadSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        listView = new DragSortListView(getContext());
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DragSortListView getListView() {
        return listView;
    }

    /** Whether an empty list shows the tip, and its text (null keeps the text it has). */
    public void setEmptyTip(boolean show, String tip) {
        showEmptyTip = show;
        if (!TextUtils.isEmpty(tip)) {
            emptyView.setText(tip);
        }
        if (!show) {
            emptyView.setVisibility(GONE);
        }
    }

    /** Shows the adapter's rows again, and the tip when it has none (and the tip is on), else the list. */
    public void updateEmptyState(Adapter adapter) {
        if (adapter instanceof android.widget.BaseAdapter) { // the rows follow the adapter's data
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
        boolean empty = adapter == null || adapter.getCount() == 0;
        emptyView.setVisibility(empty && showEmptyTip ? View.VISIBLE : View.GONE);
    }
}
