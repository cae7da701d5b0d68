/*
 * Lists map search POIs with their name and address and marks the selected one with a check mark.
 * The selection is kept by object reference, and setSelected does not redraw, so the caller must
 * call notifyDataSetChanged to show a change. Each inflated row keeps a ViewHolder in its tag, so
 * the view lookups run once per row.
 */
package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * 功能：地图上地理位置列表
 */
public class PoiAddressAdapter extends BaseAdapter {
    private PoiInfo selectedPoi;
    /**
     * Kept by reference, and a null list counts as empty in getCount.
     */
    private List<PoiInfo> pois;

    public PoiAddressAdapter(List<PoiInfo> pois) {
        this.pois = pois;
    }

    public void setSelected(PoiInfo poi) {
        // Stores the selection only; the check marks change on the next redraw.
        this.selectedPoi = poi;
    }

    public PoiInfo getSelected() {
        return selectedPoi;
    }

    @Override
    public int getCount() {
        if (null == pois)
            return 0;
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_adress, null);
            // The holder is created only for a newly inflated row; a reused row already carries
            // one in its tag.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PoiInfo itemInfo = pois.get(position);
        holder.nameView.setText(itemInfo.name);
        holder.addressView.setText(itemInfo.address);
        // Compared by reference, so a PoiInfo with the same fields but a different object is not
        // marked.
        if (itemInfo == selectedPoi) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space, so the text lines up the same in every row.
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    protected class ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private ImageView selectedView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvName);
            addressView = (TextView) view.findViewById(R.id.tvAddress);
            selectedView = (ImageView) view.findViewById(R.id.ivSelected);
        }
    }
}
