/*
 * Array adapter that renders each BottomTool as one icon-plus-title row from the
 * item_resource_selector_option layout. getView inflates a row only when no recycled view is
 * offered and caches its two child views in a ViewHolder kept as the view's tag. bindView then
 * fills the cached views for the given position.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * 底部工具导航栏适配器
 */

class BottomToolAdapter extends ArrayAdapter<BottomTool> {

    List<BottomTool> items;
    LayoutInflater inflater;

    public BottomToolAdapter(Context ctx, List<BottomTool> infos) {
        super(ctx, R.layout.item_resource_selector_option, infos);
        items = infos;
        inflater = LayoutInflater.from(ctx);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.label = convertView.findViewById(R.id.tv_option);
            // Storing the holder in the tag lets recycled rows skip findViewById; the else branch
            // depends on every row built here carrying it.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        bindView(holder, getItem(position), position);

        return convertView;
    }

    private void bindView(ViewHolder holder, BottomTool item, int position){
        String iconUrl = item.getInfo().getLogo();
        // A logo string containing "http" anywhere is loaded as a remote image; any other string
        // is treated as a resource name, so a logo "ic_tool" is looked up as a resource id of that
        // name.
        if(iconUrl.contains("http")){
            ActivityUtils.loadImage(getContext(), iconUrl, holder.icon);
        }else{
            holder.icon.setImageResource(ResourceUtil.getResId(getContext(),iconUrl));
        }

        holder.label.setText(item.getInfo().getTitle());
    }

    static class ViewHolder{
        ImageView icon;
        TextView label;
    }
}
