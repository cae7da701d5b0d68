/*
 * Fills each grid cell from the AttachItem at its position, reusing the cell view the grid passes
 * back and inflating item_attach_menu only when there is none.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttachItem;

import java.util.List;

/**
 * One page of an attach menu's grid: each cell shows its item's icon above its title.
 */
public class AttachItemAdapter extends ArrayAdapter<AttachItem> {

    public AttachItemAdapter(Context context, int textViewResourceId, List<AttachItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already holds both views, so only a null convertView needs inflating;
        // the lookups below still run on every call because the position changes.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_attach_menu, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_attach_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_attach_title);
        AttachItem item = getItem(position);
        // Both values are resource ids, not a drawable or text, so each item must carry valid icon
        // and string resources.
        icon.setImageResource(item.getIconRes());
        title.setText(item.getTitleRes());
        return convertView;
    }
}
