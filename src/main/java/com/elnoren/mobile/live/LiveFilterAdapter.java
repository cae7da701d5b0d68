/*
 * Supplies the rows of a filter picker list. Each position pairs a name from filterNames with the
 * icon at the same index in filterIcons. Every row is inflated from a portrait or a landscape
 * layout, chosen once at construction. The row at selectedIndex is drawn bold. setSelectedIndex
 * changes that index but does not refresh the list, so the caller must trigger a redraw.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveFilterAdapter extends BaseAdapter {
    /**
     * Parallel to filterIcons: entry i names the icon at index i. getCount reads only this array,
     * so both arrays must keep the same length, fourteen now.
     */
    private static final String[] filterNames = new String[]{"原图", "小清新", "靓丽", "甜美", "怀旧", "蓝调", "老照片",
            "樱花", "樱花(补光)", "红润(补光)", "阳光(补光)", "红润", "阳光", "自然"};

    private static final int[] filterIcons = new int[]{R.drawable.live_se_orig, R.drawable.live_se_freshy,
            R.drawable.live_se_beauty, R.drawable.live_se_sweety, R.drawable.live_se_sepia, R.drawable.live_se_blue,
            R.drawable.live_se_nostalgia, R.drawable.live_se_sakura, R.drawable.live_se_sakura_night,
            R.drawable.live_se_ruddy_night, R.drawable.live_se_sunshine_night, R.drawable.live_se_ruddy,
            R.drawable.live_se_sunshine, R.drawable.live_se_nature};

    private Context context;
    private boolean landscape;
    /**
     * Starts at 1, so the second entry is bold until setSelectedIndex is called.
     */
    private int selectedIndex = 1;

    public LiveFilterAdapter(Context context, boolean landscape) {
        this.context = context;
        this.landscape = landscape;
    }

    @Override
    public int getCount() {
        return filterNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; getItem returns null, so callers work from positions.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FilterViewHolder holder;
        // A recycled view can be reused as it is, because landscape never changes after
        // construction and every row of this adapter uses the same layout.
        if (view == null) {
            if (!landscape) {
                view = LayoutInflater.from(context).inflate(R.layout.item_view_filter_portrait, null);
                holder = new FilterViewHolder();
                holder.title = (TextView) view.findViewById(R.id.filter_title);
                holder.image = (ImageView) view.findViewById(R.id.filter_image);
                view.setTag(holder);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_view_filter_landscape, null);
                holder = new FilterViewHolder();
                holder.title = (TextView) view.findViewById(R.id.filter_title);
                holder.image = (ImageView) view.findViewById(R.id.filter_image);
                view.setTag(holder);
            }
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        // Text, icon and typeface are set again on every call because a recycled row may still
        // show another position's values. For example, a row bold at position 1 turns normal when
        // rebound to position 3.
        holder.title.setText(filterNames[position]);
        holder.image.setBackgroundResource(filterIcons[position]);
        if (landscape) {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            if (position == selectedIndex)
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            else
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.color_333333));
            if (position == selectedIndex)
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            else
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        return view;
    }

    /**
     * Only stores the index; call notifyDataSetChanged afterwards so the bold row is redrawn.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private class FilterViewHolder {
        TextView title;
        ImageView image;
    }
}
