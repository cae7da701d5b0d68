/*
 * Shows the filter list in a portrait or landscape layout and marks the given index as selected.
 * On a tap, it moves the selection to the tapped row and reports that position to the
 * FilterListener.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

class LiveFilterView extends RelativeLayout {

    private LiveFilterAdapter filterAdapter;  // 滤镜列表适配器
    private AdapterView<ListAdapter> listView;
    private FilterListener filterListener;

    public LiveFilterView(Context context) {
        super(context);
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout is chosen by isHorizontal, and the adapter gets the same flag; the rest of the
     * setup is identical in both branches. The list view and adapter are set only here, so
     * showFilter must run before any item can be clicked.
     */
    public void showFilter(boolean isHorizontal, int initIndex) {
        if (!isHorizontal) {
            inflate(getContext(), R.layout.view_filter_portrait, this);
            listView = (AdapterView) this.findViewById(R.id.filter_listview);
            filterAdapter = new LiveFilterAdapter(getContext(), isHorizontal);
            listView.setAdapter(filterAdapter);
            bindItemClick();
            // The selection is set after the adapter is attached, and notifyDataSetChanged redraws
            // the rows so the initial index shows as selected.
            filterAdapter.setSelectedIndex(initIndex);
            filterAdapter.notifyDataSetChanged();

        } else {
            inflate(getContext(), R.layout.view_filter_landscape, this);
            listView = (AdapterView) this.findViewById(R.id.filter_listview);
            filterAdapter = new LiveFilterAdapter(getContext(), isHorizontal);
            listView.setAdapter(filterAdapter);
            bindItemClick();
            filterAdapter.setSelectedIndex(initIndex);
            filterAdapter.notifyDataSetChanged();

        }
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves even when no listener is set; a listener, if present, then
                // gets the tapped position as the filter index.
                filterAdapter.setSelectedIndex(position);
                filterAdapter.notifyDataSetChanged();
                if (filterListener != null) {
                    filterListener.onFilterSelected(position);
                }
            }
        });
    }

    /**
     * 设置滤镜回调
     */
    public void setOnFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    public interface FilterListener {
        void onFilterSelected(int index);
    }
}
