/*
 * Decorates another RecyclerView adapter with one trailing footer row used to page in more data:
 * positions below the inner count pass straight through, and the last position is the footer. The
 * caller sets hasMore after each page, and binding a visible footer is what triggers the next
 * load.
 */
package com.elnoren.mobile.note.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and adds one footer row after its items. While there is more to
 * load, the footer shows and binding it asks the listener to load the next page; otherwise the
 * footer is hidden.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The inner adapter must not use this view type, or its rows would get footer holders.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter inner;
    private int footerLayout;
    private boolean hasMore;
    private LoadMoreListener loadMoreListener;

    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Only whole-data-set change notices from the inner adapter are forwarded, each as a full
        // refresh of this adapter.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setFooterLayout(int footerLayout) {
        this.footerLayout = footerLayout;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // The footer row always exists, even when hidden: an empty inner adapter gives a count of
        // 1 with the footer at position 0.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // With no footer layout set (0), an empty View stands in, so the row shows nothing.
            View footer = footerLayout != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(footerLayout, parent, false)
                    : new View(parent.getContext());
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == inner.getItemCount()) {
            holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            // This fires on every bind of the footer while hasMore is true, including rebinds
            // after a refresh, until the caller sets hasMore to false.
            if (hasMore && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            return;
        }
        inner.onBindViewHolder(holder, position);
    }
}
