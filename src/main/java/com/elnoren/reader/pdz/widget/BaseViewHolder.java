/*
 * Base holder whose constructor runs findViews and then setupViews, so views are found before they
 * are configured. Both run before the subclass constructor body and field initializers.
 */
package com.elnoren.reader.pdz.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

     public BaseRecyclerAdapter.ItemClickListener itemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);

        findViews(itemView);
        setupViews();
    }

    protected abstract void setupViews();

    protected abstract void findViews(View itemView);

    public abstract void setItemClickListener(BaseRecyclerAdapter.ItemClickListener itemClickListener);

    public abstract void bindItem(T item);

    @Override
    public abstract void onClick(View v);
}
