/*
 * Binds a list of DynamicDataInfo to rows inflated from item_personal_dynamic, one
 * DynamicViewHolder per row. The setters store a listener and a FlowerProvider that are handed to
 * a holder only when it is bound, so setting them later affects only rows bound afterwards. The
 * constructor keeps the caller's list by reference, so edits to that list show up only after the
 * adapter is notified.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.group.DynamicDataInfo;

import java.util.List;

/**
 * The rows of a user's activity feed (notes and topics), one DynamicViewHolder each; a tap on a
 * row goes to the ItemClickListener, the row's own buttons to the ContentItemListener.
 */
public class DynamicListAdapter extends RecyclerView.Adapter<DynamicViewHolder> {

    public interface ItemClickListener {
        void onItemClick(DynamicDataInfo dynamicDataInfo);
    }

    private final Context context;
    private final List<DynamicDataInfo> items;
    private ContentItemListener dynamicListener;
    private ItemClickListener itemClickListener;
    private DynamicViewHolder.FlowerProvider flowerProvider;

    public DynamicListAdapter(Context context, List<DynamicDataInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setDynamicListener(ContentItemListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFlowerProvider(DynamicViewHolder.FlowerProvider flowerProvider) {
        this.flowerProvider = flowerProvider;
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_dynamic, parent, false);
        return new DynamicViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(DynamicViewHolder holder, int position) {
        // info is final so the click listener below reports the item this row held when it was
        // bound; rebinding the holder replaces that listener.
        final DynamicDataInfo info = items.get(position);
        // Listener and provider are set on every bind because holders are recycled across
        // positions.
        holder.setListener(dynamicListener);
        holder.setFlowerProvider(flowerProvider);
        holder.bind(info);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickListener is read at tap time, so a listener set after binding still
                // gets taps; with none set, a tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder, and with it items.get, is never
        // reached.
        return items == null ? 0 : items.size();
    }
}
