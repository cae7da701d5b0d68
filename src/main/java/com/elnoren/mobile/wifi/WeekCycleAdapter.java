/*
 * Lists week-day entries with a selection marker and reports row taps by position.
 * onBindViewHolder copies the name and select flag of each WeekBean into a WeekViewHolder and tags
 * the row with its position. The shared clickListener reads that tag and forwards it to the
 * OnCycleClickListener. The adapter never changes select itself and only draws the values in the
 * list it is given.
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
import com.elnoren.mobile.wifi.bean.WeekBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 一周七天循环选择
 */

public class WeekCycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor assigns the caller's list object here without copying it.
     */
    private List<WeekBean> weeks = new ArrayList<>();

    public WeekCycleAdapter(List<WeekBean> weekBeanList) {
        this.weeks = weekBeanList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_remind_cycle,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        WeekViewHolder holder = (WeekViewHolder) viewHolder;
        if (!CollectionUtils.isEmpty(weeks)) {
            WeekBean weekBean = weeks.get(position);
            holder.cycleText.setText(weekBean.getName());
            // A select value of 1 sets the image to selected, and any other value clears it, so a
            // recycled row never keeps an old mark.
            holder.selectorImage.setSelected(weekBean.getSelect()==1);
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    /**
     * All rows share this listener. It forwards the position from the row tag and does nothing
     * while no cycle listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (int) v.getTag();
            if (cycleListener!=null) {
                cycleListener.onCycleSelected(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private class WeekViewHolder extends RecyclerView.ViewHolder{

        private View rootView;

        private TextView cycleText;

        private ImageView selectorImage;

        public WeekViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cycleText = itemView.findViewById(R.id.cycleTv);
            selectorImage = itemView.findViewById(R.id.selectorIv);
        }
    }

    private OnCycleClickListener cycleListener;

    /**
     * Takes effect on the next click, since clickListener reads this field on each tap.
     */
    public void setCycleListener(OnCycleClickListener cycleListener) {
        this.cycleListener = cycleListener;
    }

    public interface OnCycleClickListener {
        void onCycleSelected(int position);
    }
}
