/*
 * Adapter for a popup menu with two fixed labels, add a reminder and batch edit, whose item id
 * equals its position.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * PopupMenu的Adapter
 */

public class PopupMenuAdapter extends BaseAdapter {

    private String[] items = {"新增提醒", "批量编辑"};
    private Context context;

    public PopupMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder = null;
        // Inflates and caches the label view only for a fresh row; recycled rows reuse the holder
        // from their tag, so every row must use the same layout.
        if (convertView == null) {
            // 解析xml布局
            convertView = View.inflate(context, R.layout.item_popup_menu, null);
            holder = new PopupViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.folder_name);
            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }
        holder.label.setText(items[position]);

        return convertView;
    }

    private class PopupViewHolder{
        public TextView label;
    }
}
