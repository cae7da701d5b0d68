/*
 * Generic RecyclerView adapter that leaves holder creation and filling to subclasses and sends
 * item clicks to one listener. onCreateViewHolder goes through createHolder to newHolder.
 * onBindViewHolder casts to BaseViewHolder and calls bindHolder, which fills the holder, then tags
 * its itemView with it and makes the adapter its click listener. onClick reads that tag back to
 * find the position.
 */
package com.elnoren.reader.pdz.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter
        implements View.OnClickListener {
    protected ItemClickListener itemClickListener;

    private List<T> items;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast assumes newHolder returns a BaseViewHolder for every view type.
        bindHolder((BaseViewHolder<T>) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseViewHolder<T> createHolder(@NonNull ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    protected abstract BaseViewHolder<T> newHolder(@NonNull ViewGroup parent, int viewType);


    public void bindHolder(@NonNull BaseViewHolder<T> holder, int position) {
        fillHolder(holder, position);

        // The tag lets onClick recover the holder from the clicked view; it is rewritten on each
        // bind because item views are recycled.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        // The listener is copied at bind time, so a listener set later reaches a holder only after
        // that holder is bound again.
        holder.itemClickListener = itemClickListener;
    }
    protected abstract void fillHolder(@NonNull BaseViewHolder<T> holder, int position);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (itemClickListener != null) {
            BaseViewHolder holder = (BaseViewHolder) view.getTag();
            // getAdapterPosition gives the position at click time, which can be NO_POSITION (-1)
            // if the item was just removed.
            itemClickListener.onItemClick(view,holder.getAdapterPosition());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // The list is kept by reference and the whole list is refreshed; a null list counts as
        // zero items.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener{

         void onItemClick(View itemView,int position);
    }
}
