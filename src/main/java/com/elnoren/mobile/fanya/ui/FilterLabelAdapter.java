/*
 * Shows one row per filter label: the label's name above a grid of its filter items, with a new
 * item adapter built for each bind. Tapping a grid item changes the checked flags on that label's
 * FilterLabelBean items in place and redraws the grid, so the caller's list holds the selection.
 * The only exception is the item of filter type 4, which instead goes to the registered
 * FilterListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 筛选标签的adapter
 */
class FilterLabelAdapter extends BaseAdapter {
    private Context context;
    private List<FilterLabelBean> filterLabels;
    /**
     * Optional; while it is null, taps on the type-4 item do nothing.
     */
    private FilterListener listener;

    public FilterLabelAdapter(Context context, List<FilterLabelBean> filterLabels) {
        this.context = context;
        this.filterLabels = filterLabels;
    }

    @Override
    public int getCount() {
        // The list must not be null, because there is no null guard here.
        return filterLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        if (convertView == null) {
            // Views are only inflated for new rows; recycled rows reuse the holder stored in the
            // tag, so only the binding below runs again.
            convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
            holder = new LabelViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.label_name);
            holder.gridView = (AutoGridView) convertView.findViewById(R.id.grid_view);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        final FilterLabelBean label = filterLabels.get(position);
        holder.titleView.setText(label.getName());
        // A fresh adapter is made on every bind, so a recycled row never shows a previous label's
        // items; the click handler captures this adapter and label.
        final FilterItemAdapter adapter = new FilterItemAdapter(context);
        holder.gridView.setAdapter(adapter);
        // The label's fold flag goes along with its items, so the grid follows that flag on every
        // bind and refresh.
        adapter.setItems(label.isFold(), label.getFilterList());
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                //点击全部
                if (label.getFilterList().get(position).getFilterType() == 4) {
                    if (listener != null) {
                        listener.onAllClick();
                    }
                } else {
                    // The tapped item's checked flag is flipped first, so tapping an item that is
                    // already checked unchecks it.
                    label.getFilterList().get(position).setChecked(!label.getFilterList().get(position).isChecked());
                    //单选
                    if (label.getType() == 2) {
                        for (int i = 0; i < label.getFilterList().size(); i++) {
                            if (i != position) {
                                label.getFilterList().get(i).setChecked(false);
                            }
                        }
                    }
                    //刷新一下
                    adapter.setItems(label.isFold(), label.getFilterList());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        return convertView;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Cached in each row's tag so the views are looked up only once per inflated row.
     */
    static class LabelViewHolder {
        TextView titleView;
        AutoGridView gridView;
    }

    interface FilterListener {
        void onAllClick();
    }
}
