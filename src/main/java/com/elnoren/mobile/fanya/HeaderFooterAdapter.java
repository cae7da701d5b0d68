/*
 * Wraps a RecyclerView adapter so that header views come before, and footer views after, the rows
 * a subclass supplies through the four abstract methods. Adapter positions are split into header,
 * real and footer ranges. Headers and footers get their own view types, which map back to the
 * stored views, and real positions are shifted by the header count before they reach the subclass.
 * When attached to a grid or staggered grid, headers and footers span the full width.
 */
package com.elnoren.mobile.fanya;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 为RecyclerView 添加HeaderView、FooterView 的适配器封装类
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers get view types 20000, 20001 and so on in the order they are added, and footers get
     * 25000 onward. Subclass view types must avoid the values in use, because onCreateViewHolder
     * checks the header and footer maps first.
     */
    private static final int TYPE_HEADER_BASE = 20000;
    private static final int TYPE_FOOTER_BASE = 25000;
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * Read again at click time, so clearing it later stops reports even from footers bound
     * earlier.
     */
    private OnItemClickListener itemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(footerViews.get(viewType));
        }
        return onCreateRealViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header views come ready-made from addHeaderView, so nothing is bound for them.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            if (itemClickListener != null) {
                // Binding a footer sets a click handler that reports taps on that footer view to
                // the listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v);
                        }
                    }
                });
            }
            return;
        }
        onBindRealViewHolder(holder, position - getHeaderCount());
    }

    @Override

    public int getItemCount() {
        return getHeaderCount() + getRealItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // SparseArrayCompat keeps its keys sorted and the keys are added one after another, so
        // keyAt(i) is the type of the i-th view. Example: 2 headers, 5 rows and 1 footer give 8
        // positions; position 7 maps to footer index 0, type 25000, and position 3 to real
        // position 1.
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getRealItemCount());
        }
        return getRealItemViewType(position - getHeaderCount());
    }

    /**
     * RecyclerView Item真实的条目数量，需要重写
     * @return
     */
    public abstract int getRealItemCount();

    /**
     * onCreateViewHolder 需要返回真实的ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    public abstract RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * onBindViewHolder 真实的position，需要重写
     * @param holder
     * @param realPosition
     */
    public abstract void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int realPosition);

    /**
     * 真实的ItemViewType， 需要重写
     * @param realPosition
     * @return
     */
    public abstract int getRealItemViewType(int realPosition);

    /**
     * 添加HeaderView
     * @param v
     */
    public void addHeaderView(View v) {
        // The new key is the base plus the current count, so each added view takes the next free
        // type.
        headerViews.put(TYPE_HEADER_BASE + getHeaderCount(), v);
    }

    /**
     * 添加FooterView
     * @param v
     */
    public void addFooterView(View v) {
        footerViews.put(TYPE_FOOTER_BASE + getFooterCount(), v);
    }

    /**
     * 获取HeadView数量
     * @return
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 获取FooterView数量
     * @return
     */
    public int getFooterCount() {
        return footerViews.size();
    }

    private class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // Any position at or past the end of the real rows counts as a footer.
        return position >= getHeaderCount() + getRealItemCount();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the footer view that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Wraps the existing span lookup so that header and footer positions take the whole row;
        // other positions keep the previous lookup's size, or 1 when there was none.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (headerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    } else if (footerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    }
                    if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Staggered grids have no span lookup, so header and footer items are marked full-span
        // through their layout params as they attach.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams staggeredLP = (StaggeredGridLayoutManager.LayoutParams) lp;
                staggeredLP.setFullSpan(true);
            }
        }
    }
}
