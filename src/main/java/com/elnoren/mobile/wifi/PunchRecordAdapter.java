/*
 * Binds a list of punch records to timeline rows in a RecyclerView. onBindViewHolder draws each
 * row from the record at its position. The connector line and divider depend on whether the row is
 * first or last, a WiFi row or a location row is shown depending on the WiFi name, and the time
 * label depends on duty. Only the last row can show the re-punch text. Its taps go through the
 * shared clickListener, which reads the row position from the view tag and hands it to the
 * OnPunchActionListener given to setPunchListener.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 打卡记录适配器
 */

public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list object itself, so changes to that list
     * show once the RecyclerView is notified. A null list makes getItemCount throw a
     * NullPointerException.
     */
    private List<PunchRecord> records = new ArrayList<>();

    /**
     * When true, the re-punch text stays hidden on the last row even if
     * WifiPunchUtil.canUpdatePunch accepts the record's insert time.
     */
    private boolean hideUpdate;

    /**
     * Affects only rows bound after the call, because rows already drawn keep their state until
     * they are bound again.
     */
    public void setHideUpdate(boolean hideUpdate) {
        this.hideUpdate = hideUpdate;
    }

    public PunchRecordAdapter(List<PunchRecord> punchRecords) {
        this.records = punchRecords;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_card, parent, false);
        return new PunchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder creates only PunchViewHolder instances.
        PunchViewHolder holder = (PunchViewHolder) viewHolder;
        if(!CollectionUtils.isEmpty(records)) {

            PunchRecord record = records.get(position);
            holder.locationText.setText(record.getClockinAddress());
            holder.wifiNameText.setText(record.getWifiName());
            // The first row has no record above it, so its upper connector line is hidden.
            if(position == 0){
                holder.upLineView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.VISIBLE);
            }else{
                holder.upLineView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            // Every row is first reset to the plain icon with no re-punch text, because a recycled
            // holder may last have shown the last row in its re-punch state.
            holder.updatePunchText.setVisibility(View.GONE);
            holder.circleImage.setImageResource(R.drawable.punch_record_icon);
            // Example with three records: position 2 is the last, so its bottom divider is hidden
            // and only it may offer re-punch, while positions 0 and 1 keep the divider.
            if (position == (records.size() - 1) ) {
                holder.dividerView.setVisibility(View.GONE);
                //最后一条记录满足条件时显示重新打卡
                if (WifiPunchUtil.canUpdatePunch(record.getInserttime())
                        && !hideUpdate) {
                    // The position goes in the tag so the single shared clickListener can tell
                    // which row was tapped.
                    holder.updatePunchText.setTag(position);
                    holder.updatePunchText.setOnClickListener(clickListener);
                    holder.updatePunchText.setVisibility(View.VISIBLE);
                    holder.circleImage.setImageResource(R.drawable.punch_wifi_last);
                } else {
                    holder.updatePunchText.setVisibility(View.GONE);
                    holder.circleImage.setImageResource(R.drawable.punch_record_icon);
                }
            }

            //展示样式
            if (StringUtils.isEmpty(record.getWifiName())) {
                // A record with an empty WiFi name is shown as a location punch, and any other
                // record shows the WiFi row. Both layouts are set on every bind, so a recycled row
                // never shows both.
                holder.wifiLayout.setVisibility(View.GONE);
                holder.locationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.locationLayout.setVisibility(View.GONE);
                holder.wifiLayout.setVisibility(View.VISIBLE);
            }
            int duty = record.getDuty();
            // Duty 1 is a start-of-work punch and 2 is an end-of-work punch. Any other value
            // clears the time text, so a recycled view does not keep its previous text.
            if (duty ==1) {
                //上班
                holder.clockTimeText.setText(String.format(holder.rootView.getContext().getResources().getString(R.string.punch_card_time), WifiPunchUtil.formatHourMinute(record.getClockinDate())));
            } else if (duty ==2) {
                holder.clockTimeText.setText(String.format(holder.rootView.getContext().getResources().getString(R.string.punch_after_work_time), WifiPunchUtil.formatHourMinute(record.getClockinDate())));
            } else {
                holder.clockTimeText.setText("");
            }

        }
    }

    public class PunchViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        //打卡
        private TextView clockTimeText;

        //wifi
        private ImageView wifiIconImage;

        private TextView wifiNameText;

        //地址
        private TextView locationText;

        private ImageView circleImage;

        private View dividerView;

        private ImageView upLineView;

        //重新打卡
        private TextView updatePunchText;

        private LinearLayout wifiLayout;

        private LinearLayout locationLayout;

        /**
         * Each child view is looked up once per holder, so binding does not search the view tree
         * again.
         */
        public PunchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            wifiNameText = itemView.findViewById(R.id.wifiNameTv);
            locationText = itemView.findViewById(R.id.locationTv);

            upLineView = itemView.findViewById(R.id.iv_upLine);
            dividerView = itemView.findViewById(R.id.divider_bottom);
            clockTimeText = itemView.findViewById(R.id.clockDateTimeTv);
            circleImage = itemView.findViewById(R.id.iv_circle);

            wifiIconImage = itemView.findViewById(R.id.wifiIcon);
            updatePunchText = itemView.findViewById(R.id.updatePunchTv);
            wifiLayout = itemView.findViewById(R.id.wifiLayout);
            locationLayout = itemView.findViewById(R.id.locationLayout);
        }
    }

    /**
     * One listener instance serves every row. It reads the position that onBindViewHolder stored
     * as the view's tag and forwards it only while a punch listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (int) v.getTag();
            if (punchListener!=null) {
                punchListener.onUpdatePunchClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public int getItemCount() {
        return records.size();
    }

    private OnPunchActionListener punchListener;

    public void setPunchListener(OnPunchActionListener listener) {
        this.punchListener = listener;
    }

    /**
     * onUpdatePunchClick receives the adapter position of the last row, which is the only row that
     * can show the re-punch text.
     */
    public interface OnPunchActionListener {
        void onUpdatePunchClick(int position);
        void onRecordClick(int position);
    }
}
