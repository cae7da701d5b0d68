/*
 * Shows a list of DynamicRecommend entries in a RecyclerView, one ShareDynamicRecommendItemView
 * per row. Each holder wraps a newly built item view. Binding pushes the entry at that position,
 * plus the one join listener shared by every row, into the view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DynamicRecommend> recommends = new ArrayList<>();
    private ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener;
    private Context context;

    public DynamicRecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list reference and makes no notify call, so the caller must notify the
     * adapter before rows already shown will update.
     */
    public void setRecommends(List<DynamicRecommend> recommends) {
        this.recommends = recommends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareDynamicRecommendItemView itemView = new ShareDynamicRecommendItemView(context);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DynamicRecommend recommend = recommends.get(position);
        ShareDynamicRecommendItemView itemView = (ShareDynamicRecommendItemView) holder.itemView;
        itemView.setDynamicRecommendInfo(recommend);
        // The listener is read at bind time, so a listener set later reaches only rows bound after
        // that.
        itemView.setJoinGroupListener(joinGroupListener);
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item that moves to another position also changes its id.
        return position;
    }
}
