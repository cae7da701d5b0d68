/*
 * Binds each TaskItem to a TextView whose look depends on the item's type. The type value is also
 * the view type. Task rows get their icon above the title, and the more row gets a click handler
 * that calls the OnMoreClickListener set on the adapter. The list belongs to the caller.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.fanya.model.TaskItem;

import java.util.List;

/**
 * The task picker's rows: a task shows its icon above its title; the "more" entry tells the
 * OnMoreClickListener when tapped (the other rows keep the list's item click); a section title
 * is plain text.
 */
public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private final Context context;
    private final List<TaskItem> items;
    private OnMoreClickListener onMoreClickListener;

    public TaskAdapter(Context context, List<TaskItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.onMoreClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's type value, a TaskItem.ItemType ordinal, though every type
        // gets the same plain TextView.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskItem item = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(item.getTitle());
        // Only ITEM_TASK rows show an icon; for other rows, 0 clears any drawable left from a
        // recycled row.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal()
                ? item.getIcon() : 0, 0, 0);
        if (item.getType() == TaskItem.ItemType.ITEM_MORE.ordinal()) {
            // Tapping the more row does nothing while no listener is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreClickListener != null) {
                        onMoreClickListener.onMoreClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
