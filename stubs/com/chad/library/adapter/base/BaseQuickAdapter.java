/* Stand-in for BaseRecyclerViewAdapterHelper (served only for androidx): a RecyclerView adapter of typed items with a load-more row. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int LOADING_VIEW = 0x00000222;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    private final int layoutResId;
    /**
     * Starts null in this stub, so no load-more row shows until setLoadMoreView; the library
     * starts with its simple default view.
     */
    private LoadMoreView loadMoreView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoadMoreView(LoadMoreView view) {
        this.loadMoreView = view;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.loadMoreEnabled = true;
        if (getRecyclerViewAdapter(recyclerView) == null) {
            recyclerView.setAdapter(this);
        }
    }

    private static RecyclerView.Adapter<?> getRecyclerViewAdapter(RecyclerView recyclerView) {
        return recyclerView.getAdapter();
    }

    public void setEnableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        loading = false;
        setStatus(LoadMoreView.STATUS_DEFAULT);
    }

    public void loadMoreEnd() {
        loading = false;
        setStatus(LoadMoreView.STATUS_END);
    }

    public void loadMoreFail() {
        loading = false;
        setStatus(LoadMoreView.STATUS_FAIL);
    }

    private void setStatus(int status) {
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(status);
            notifyItemChanged(mData.size());
        }
    }

    private boolean hasLoadMoreRow() {
        return loadMoreEnabled && loadMoreView != null && loadMoreListener != null && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == LOADING_VIEW) {
            return createBaseViewHolder(mLayoutInflater.inflate(loadMoreView.getLayoutId(), parent, false));
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /**
     * Always a plain BaseViewHolder cast to K here, unlike the library, which builds the declared
     * holder subclass by reflection; a subclass K fails with ClassCastException once used.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            loadMoreView.convert(holder);
            if (!loading && loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                loading = true;
                loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                loadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        convert(holder, mData.get(position));
    }

    /**
     * Only calls super here; the library also gives special rows like the load-more row a full
     * span in a staggered grid.
     */
    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
    }

    protected abstract void convert(K helper, T item);
}
