/*
 * Renders forward options as rows with a label and an icon, greying out and disabling the options
 * that report themselves unavailable.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;

import java.util.List;

public class ForwardOptionAdapter extends ArrayAdapter<ForwardOption> {
    private Context context;
    private List<ForwardOption> options;
    private LayoutInflater inflater;

    public ForwardOptionAdapter(Context context,
                                List<ForwardOption> options) {
        // The same list is handed to ArrayAdapter and kept in options, so getItem and isEnabled
        // index the same entries.
        super(context, R.layout.forward_list_item, options);
        this.context = context;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ForwardOption option = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forward_list_item, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.container);
            holder.label = (TextView) convertView
                    .findViewById(R.id.tvLabel);
            holder.icon = (ImageView) convertView.findViewById(R.id.btnIcon);
            holder.right = (TextView) convertView.findViewById(R.id.btnRight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The right-hand view is hidden on every bind, so no row shows it.
        holder.right.setVisibility(View.GONE);
        holder.label.setText(option.getOption());
        // Enabled rows get dark label text and disabled rows grey; isEnabled derives from
        // option.isAvailable, the same flag that picks the icon below.
        if (isEnabled(position)) {
            holder.label.setTextColor(Color.parseColor("#3A3A39"));
        } else {
            holder.label.setTextColor(Color.parseColor("#999999"));
        }
        if (option.isAvailable()) {
            // Icon values are resolved to drawable ids through ResourceUtil.getDrawableId, and an
            // unavailable option shows its disabled icon.
            holder.icon.setImageResource(ResourceUtil.getDrawableId(context, option.getIcon()));
        } else {
            holder.icon.setImageResource(ResourceUtil.getDrawableId(context, option.getDisabledIcon()));
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout container;
        TextView label;
        TextView right;
        ImageView icon;
    }

    @Override
    public boolean isEnabled(int position) {
        return options.get(position).isAvailable();
    }
}
