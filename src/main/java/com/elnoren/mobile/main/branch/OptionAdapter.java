/*
 * Adapts a list of option labels to grid cells, showing each label with its icon, which is looked
 * up by label in a shared map.
 */
package com.elnoren.mobile.main.branch;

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

class OptionAdapter extends ArrayAdapter<String> {
    List<String> options;
    Map<String, Integer> icons;
    LayoutInflater inflater;

    public OptionAdapter(Context context, List<String> objects, Map<String, Integer> icons) {
        super(context, R.layout.item_resource_selector_option, objects);
        this.options = objects;
        this.icons = icons;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the ViewHolder stored in the tag lets recycled cells skip
            // the findViewById lookups.
            itemView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            holder.label = (TextView) itemView.findViewById(R.id.tv_option);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads from the list given to super, which is the same list kept in options.
        bindView(holder, getItem(position));
        return itemView;
    }

    private void bindView(ViewHolder holder, @NonNull String label) {
        // Every label must be a key in icons: a missing key returns null, and unboxing it to an
        // int resource id throws.
        holder.icon.setImageResource(icons.get(label));
        holder.label.setText(label);
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
