/*
 * List adapter for filter chips, each row a single text view styled by its item's state. setItems
 * replaces the shown list, keeping only the first three entries when the group is folded. getView
 * gives the item with filter type 4 (the "more" entry FilterPopup builds) a fixed blue outline,
 * checked items a blue look, and the rest a gray one.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

class FilterItemAdapter extends BaseAdapter {
    private List<FilterItemBean> items = new ArrayList<>();
    private Context context;

    public FilterItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder kept in the view's tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FilterItemBean itemBean = items.get(position);
        holder.nameView.setText(itemBean.getName());
        // Type 4 is tested first, so that item keeps its own look whatever its checked flag says.
        if (itemBean.getFilterType() == 4){
            holder.nameView.setBackgroundResource(R.drawable.blue_border_corner_0099ff_circle_4);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        }else if (itemBean.isChecked()) {
            holder.nameView.setBackgroundResource(R.drawable.filter_item_checked);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        } else{
            holder.nameView.setBackgroundResource(R.drawable.filter_item_normal);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setItems(boolean isFold, List<FilterItemBean> items) {
        // Null or empty input is ignored, and the previous items stay shown.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        //如果处于折叠状态 只展示三个item
        if (!isFold) {
            this.items.addAll(items);
        } else {
            this.items.add(items.get(0));
            if (items.size() > 1) this.items.add(items.get(1));
            if (items.size() > 2) this.items.add(items.get(2));
        }
        notifyDataSetChanged();
    }


}
