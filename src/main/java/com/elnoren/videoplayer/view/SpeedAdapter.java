/*
 * Lists playback-speed items by name in a RecyclerView, drawing the selected position blue and the
 * rest white. A tap on a different row reports its position and item to the listener. The selected
 * position is a static field, so it is shared by every SpeedAdapter and outlives any single
 * adapter.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SpeedItem> items;
    /**
     * Starts at the second row. Because it is static, a new adapter shows the row last picked in
     * any instance once a pick has been made.
     */
    private static int selectedPosition = 1;
    private OnSpeedSelectListener listener;

    public SpeedAdapter(Context context, List<SpeedItem> items) {

        this.context = context;
        // Kept by reference, not copied.
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemConvertView = LayoutInflater.from(context).inflate(R.layout.item_rv_video_speed, null);
        return new SpeedViewHolder(itemConvertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SpeedViewHolder viewHolder = (SpeedViewHolder) holder;
        final SpeedItem item = items.get(position);
        viewHolder.textView.setText(item.getName());
        if (selectedPosition == position) {
            viewHolder.textView.setTextColor(Color.parseColor("#0099ff"));
        } else {
            viewHolder.textView.setTextColor(Color.WHITE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Tapping the selected row again does nothing.
                if (selectedPosition == position) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Rows are redrawn only when a listener is set. selectedPosition is updated below
                // either way, after the callback.
                if (listener != null) {
                    listener.onSpeedSelected(position, item);
                    notifyDataSetChanged();
                }
                // This is assigned after notifyDataSetChanged but before the scheduled rebind
                // runs, so the tapped row is drawn as selected.
                selectedPosition = position;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(OnSpeedSelectListener listener) {
        this.listener = listener;
    }

    class SpeedViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvItem);
        }
    }

    interface OnSpeedSelectListener {

        void onSpeedSelected(int position, SpeedItem item);
    }
}
