/*
 * Lists video items by name in a RecyclerView and tracks one selected row by position, drawing it
 * blue and the rest white. setItems replaces the content and setSelectedIndex moves the highlight
 * from outside. A tap on an unselected row moves the highlight itself and passes the tapped item
 * to the listener.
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
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoItem> items;
    private OnVideoSelectListener listener;
    /**
     * Position of the highlighted row, starting at the first row. No range check is made, so a
     * value outside 0..size-1 highlights no row.
     */
    private int selectedIndex = 0;

    public CollectionAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen. A null argument leaves the adapter empty. Every row is redrawn either way.
     */
    public void setItems(List<VideoItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemConvertView = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new VideoViewHolder(itemConvertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        final VideoItem item = items.get(position);
        videoViewHolder.textView.setText(item.getName());
        if (selectedIndex == position) {
            videoViewHolder.textView.setTextColor(Color.parseColor("#0099FF"));
        } else {
            videoViewHolder.textView.setTextColor(Color.WHITE);
        }
        // position is the one captured at bind time. notifyDataSetChanged rebinds all rows, so
        // each row's listener is replaced with one holding its current position.
        videoViewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Tapping the highlighted row again is ignored, with no redraw and no callback.
                // Example: with selectedIndex 2, tapping row 0 sets it to 0, redraws, then passes
                // item 0 to the listener.
                if (selectedIndex == position) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onVideoSelected(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Triggers a full redraw but does not call the listener.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(VideoItem item);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_item);
        }
    }
}
