/*
 * Shows a list of RssCataInfo categories in one of two display modes, chosen by viewType. Mode 5,
 * the default, fills in the name and intro. Modes 3 and 4 show only the name and paint the row at
 * selectedPosition light blue. The row layout is set at construction and defaults to
 * rss_cata_list_item.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;

import java.util.List;

public class RssCataAdapter extends BaseAdapter {
    private List<RssCataInfo> items;

    private Context context;

    /**
     * Only the values 3, 4 and 5 bind any text in getView; any other value leaves the row as it
     * was inflated or recycled.
     */
    private int viewType = 5;

    private int layoutResId;

    /**
     * -1 highlights nothing, because list positions start at 0.
     */
    private int selectedPosition = -1;

    public RssCataAdapter(Context context, List<RssCataInfo> list, int layoutResId) {
        this.context = context;
        items = list;
        this.layoutResId = layoutResId;
    }

    /**
     * Redraws at once, so the highlight moves as soon as the selection is set.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public RssCataAdapter(Context context, List<RssCataInfo> list) {
        this(context, list, R.layout.rss_cata_list_item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this does not notify, so the new item appears only after a later
     * notifyDataSetChanged.
     */
    public void addCata(RssCataInfo info) {
        items.add(info);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public RssCataInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            holder.name = (TextView) view.findViewById(R.id.tvRssCataItemName);;
            holder.description = (TextView) view.findViewById(R.id.tvRssCataItemAbstract);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RssCataInfo info = items.get(position);
        // view type 5 shows name and intro; 3 and 4 show the name only and highlight the selected row
        if (viewType == 5) {
            holder.name.setText(info.getCataName());
            holder.description.setText(info.getIntro());
        } else if (viewType == 3
				|| viewType == 4) {
            holder.name.setText(info.getCataName());
            holder.description.setVisibility(View.GONE);
            // The other branch resets the background to transparent, so a recycled row that was
            // once selected loses its highlight.
            if (position == selectedPosition) {
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            } else {
                holder.name.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return view;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Does not redraw; the new mode is applied to rows as they are next bound.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private class ViewHolder{
        public ImageView icon;
        public TextView name;
        public TextView description;
    }
}
