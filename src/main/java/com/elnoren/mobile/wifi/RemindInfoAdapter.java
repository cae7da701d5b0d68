/*
 * Shows reminder entries in a RecyclerView, each with a formatted time, a title, a repeat-days
 * label and an on/off switch. onBindViewHolder fills a RemindViewHolder and wires two callbacks. A
 * switch listener made on each bind reports onRemindToggled, and a shared row click listener reads
 * the position tag and reports onRemindClick. Both callbacks go to the OnRemindActionListener
 * given to setRemindListener, and both are dropped while it is null.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 提醒设置列表
 */

public class RemindInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor assigns the caller's list object here without copying it.
     */
    private List<RemindInfo> reminds = new ArrayList<>();

    public RemindInfoAdapter(List<RemindInfo> remindInfoList) {
        this.reminds = remindInfoList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new RemindViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_info_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,  final int position) {
        RemindViewHolder holder = (RemindViewHolder) viewHolder;
        if(!CollectionUtils.isEmpty(reminds)) {
            RemindInfo remindInfo = reminds.get(position);
            holder.timeText.setText(WifiPunchUtil.formatHourMinute(remindInfo.getRemindTime()));
            holder.typeText.setText(remindInfo.getTitle());
            holder.repeatText.setText(WifiPunchUtil.formatWeekDays(holder.rootView.getContext(),remindInfo.getRepeat()));
            // An open value of 1 turns the switch on, and any other value turns it off. The state
            // is set without firing an event and before the new listener is attached, so rebinding
            // a recycled row does not report a toggle.
            holder.switchButton.setCheckedNoEvent(remindInfo.getOpen()==1);
            // A new listener is made on each bind. It captures this bind's position and replaces
            // the listener from the row's previous binding.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (remindListener!=null) {
                        remindListener.onRemindToggled(position,isChecked);
                    }
                }
            });
            // The row tag carries the position that the shared clickListener reads.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return reminds.size();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The Integer tag set during binding is unboxed here to get the row position.
            int position = (int) v.getTag();
            if (remindListener!=null) {
                remindListener.onRemindClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private class RemindViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView timeText;

        private TextView repeatText;

        private TextView typeText;

        private SwitchButton switchButton;

        public RemindViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeText = itemView.findViewById(R.id.timeTv);
            repeatText = itemView.findViewById(R.id.repeatTv);
            switchButton = itemView.findViewById(R.id.switchBtn);
            typeText = itemView.findViewById(R.id.typeTv);
        }
    }

    private OnRemindActionListener remindListener;

    public void setRemindListener(OnRemindActionListener remindListener) {
        this.remindListener = remindListener;
    }

    /**
     * onRemindToggled receives the row position and the new switch state.
     */
    public interface OnRemindActionListener {
        void onRemindClick(int position);
        void onRemindToggled(int position,boolean isOn);
    }
}
