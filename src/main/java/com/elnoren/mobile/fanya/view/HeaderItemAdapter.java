/*
 * Turns each HeaderItem into one centred TextView, with the item's icon drawn above its title. The
 * caller owns the list and notifies the adapter when it changes.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.fanya.model.HeaderItem;

import java.util.List;

/**
 * The teacher course header's grid: one icon above its title per HeaderItem.
 */
public class HeaderItemAdapter extends RecyclerView.Adapter<HeaderItemAdapter.ItemHolder> {

    private final Context context;
    private final List<HeaderItem> items;

    public HeaderItemAdapter(Context context, List<HeaderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        HeaderItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The icon is a drawable resource id, placed as the top compound drawable at its own
        // intrinsic size. A value of 0 leaves the row without an icon.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return items == null ? 0 : items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }
}
