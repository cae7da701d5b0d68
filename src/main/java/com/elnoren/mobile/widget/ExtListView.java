package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list whose scroll listener also hears taps on the footer.
 */
public class ExtListView extends ListView {

    public interface OnScrollListener extends AbsListView.OnScrollListener {
        void onFooterClick(View view);
    }

    public ExtListView(Context context) {
        super(context);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollListener listener;

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
        super.setOnScrollListener(listener);
    }

    /** A tap on a footer goes to the scroll listener's onFooterClick as well. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (listener != null && position >= getCount() - getFooterViewsCount()) {
            listener.onFooterClick(view);
        }
        return super.performItemClick(view, position, id);
    }
}
