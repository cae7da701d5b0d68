/*
 * Adapts another RecyclerView adapter to HeaderFooterAdapter by forwarding its item count, view
 * types, holder creation and binding, while footer views are added through addFooter.
 */
package com.elnoren.mobile.login.personalInfo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.fanya.HeaderFooterAdapter;

/**
 * Shows the rows of another adapter with footer views (e.g. the load-more ListFooter) after them.
 */
public class FooterWrapperAdapter extends HeaderFooterAdapter {

    /**
     * Held with a plain ViewHolder type argument so that holders of any type can be passed back to
     * the wrapped adapter's typed methods.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;

    @SuppressWarnings("unchecked")
    public FooterWrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        this.inner = (RecyclerView.Adapter<RecyclerView.ViewHolder>) inner;
    }

    public void addFooter(View footer) {
        addFooterView(footer);
    }

    @Override
    public int getRealItemCount() {
        return inner.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int realPosition) {
        // The real position is passed on unchanged, so it indexes the wrapped adapter's own rows.
        inner.onBindViewHolder(holder, realPosition);
    }

    @Override
    public int getRealItemViewType(int realPosition) {
        return inner.getItemViewType(realPosition);
    }
}
