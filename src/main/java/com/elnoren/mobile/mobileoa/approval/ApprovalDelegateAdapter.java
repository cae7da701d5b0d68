/*
 * RecyclerView adapter that hands each row to the first registered delegate that claims it. The
 * delegate's index in the list serves as the view type, so creating and binding reach the delegate
 * that claimed the row. Delegates must be added before items are shown and never reordered
 * afterwards.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ApprovalItemDelegate> delegates;
    private List<ApprovalInfo> items;

    public ApprovalDelegateAdapter() {
        this.items = new ArrayList<>();
        delegates = new ArrayList<>();
    }

    public void setItems(List<ApprovalInfo> items) {
        // Keeps the caller's list by reference. A null list is allowed and counts as zero items.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addDelegate(ApprovalItemDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        ApprovalInfo item = items.get(position);
        for (ApprovalItemDelegate delegate : delegates) {
            if (delegate.shouldShow(item)) {
                // First match wins. When two delegates would both claim an item, the one added
                // earlier gets it.
                return delegates.indexOf(delegate);
            }
        }
        // Any item that no delegate claims makes the adapter throw while laying out that row.
        throw new RuntimeException("没有找到可以处理的委托Adapter");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's own view type so the bind goes to the same delegate that created the
        // holder.
        int viewType = holder.getItemViewType();
        delegates.get(viewType).bindViewHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
