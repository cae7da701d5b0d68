/*
 * Lists WiFi entries showing a name, a MAC address and a selected marker, and reports row taps by
 * position. onBindViewHolder fills a WiFiViewHolder from the WiFiBean at that position and tags
 * the row with the position. The shared clickListener reads the tag and forwards it to the
 * OnWiFiItemClickListener. getItemViewType separates a footer position from item positions, while
 * onCreateViewHolder inflates the same item layout for every type.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * @description wifi列表
 */

public class WiFiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor assigns the caller's list object here without copying it.
     */
    private List<WiFiBean> wifis = new ArrayList<>();
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    public WiFiListAdapter(List<WiFiBean> wiFiBeans) {
        this.wifis = wiFiBeans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
        return new WiFiViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Only WiFiViewHolder rows are filled, so any other holder type is left as inflated.
        if (viewHolder instanceof WiFiViewHolder) {
            WiFiViewHolder holder = (WiFiViewHolder) viewHolder;
            if (!CollectionUtils.isEmpty(wifis)) {
                WiFiBean bean = wifis.get(position);
                holder.macText.setText(bean.getWifiMacAddress());
                holder.wifiNameText.setText(bean.getWifiName());
                // getSelect is a boolean here and goes straight to the image's selected state, so
                // recycled rows follow the bean.
                holder.selectorImage.setSelected(bean.getSelect());
                holder.rootView.setTag(position);
                holder.rootView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * One listener serves all rows. It unboxes the tagged position and forwards it only while an
     * item click listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private class WiFiViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView selectorImage;

        private TextView macText;

        private TextView wifiNameText;

        public WiFiViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            selectorImage = itemView.findViewById(R.id.selectorIv);
            wifiNameText = itemView.findViewById(R.id.wifiName);
            macText = itemView.findViewById(R.id.wifiMacAddress);
        }
    }

    private OnWiFiItemClickListener itemClickListener;

    public void setItemClickListener(OnWiFiItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnWiFiItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size, one past the last entry, maps to TYPE_FOOTER.
        // Example: with 3 entries, positions 0 to 2 give TYPE_ITEM and position 3 gives
        // TYPE_FOOTER.
        if (position == wifis.size()) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return wifis.size();
    }
}
