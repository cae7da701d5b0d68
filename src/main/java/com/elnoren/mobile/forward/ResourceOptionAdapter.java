/*
 * Renders option labels as icon-and-text grid cells, looking up each label's icon in a shared
 * label-to-drawable map.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

/** 资源选择器适配器
 */

class ResourceOptionAdapter extends ArrayAdapter<String> {

    /**
     * The same options list is also handed to ArrayAdapter as its data, so getItem and items read
     * one list.
     */
    List<String> items;
    Map<String, Integer> iconMap;
    LayoutInflater inflater;

    public ResourceOptionAdapter(Context context, List<String> options, Map<String, Integer> iconMap) {
        super(context, R.layout.item_resource_selector_option, options);
        items = options;
        this.iconMap = iconMap;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OptionViewHolder holder;
        // New cells are inflated once and cache their views in a tag holder; recycled cells reuse
        // that holder, so only the data is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new OptionViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_option);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    private void bindView(OptionViewHolder holder, String option) {
        // Each label must have an icon entry, since the Integer from the map is unboxed into a
        // resource id.
        holder.iconView.setImageResource(iconMap.get(option));
        holder.textView.setText(option);
    }

    static class OptionViewHolder {
        ImageView iconView;
        TextView textView;
    }

}
