/*
 * Wraps a BaseAdapter and puts header views ahead of its rows. A position p below the header count
 * returns header p; any later position goes to the wrapped adapter as p minus the header count.
 * Headers sit in a SparseArrayCompat whose keys stay equal to their positions 0..n-1, and
 * addHeaderView and removeHeaderView both keep that true.
 */
package com.elnoren.mobile.group.module;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class HeaderFooterAdapter extends BaseAdapter {

    private BaseAdapter wrappedAdapter;

    /**
     * Each key equals the header's display position; getItem and getView look headers up directly
     * by position.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(BaseAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * 如果有包装的Adapter类型以包装Adapter+HeaderView数量为准 否则以HeaderView数量为准
     */
    @Override
    public int getCount() {
        return wrappedAdapter != null ? getHeaderCount() + getWrappedCount() : getHeaderCount();
    }

    @Override
    public Object getItem(int position) {
        // With 2 headers, position 1 returns header 1 and position 5 returns wrapped item 3.
        return isHeaderPosition(position) ? headerViews.get(position) : wrappedAdapter.getItem(position - headerViews.size());
    }

    @Override
    public long getItemId(int position) {
        // Header rows all report id -1.
        return isHeaderPosition(position) ? -1 : wrappedAdapter.getItemId(position - getHeaderCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header views are returned as they are, and convertView is ignored for them.
        return isHeaderPosition(position) ? headerViews.get(position) : wrappedAdapter.getView(position - headerViews.size(), convertView, parent);
    }


    /**
     * @return HeaderView的数量
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * @return 包装Adapter展示的项数
     */
    public int getWrappedCount() {
        return wrappedAdapter == null ? -1 : wrappedAdapter.getCount();
    }

    /**
     * @param position 展示的项
     * @return 标识该项是否在HeaderView中
     */
    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void addHeaderView(View headerView) {
        // Appending with key size() keeps keys contiguous; with headers at 0 and 1, the new view
        // gets key 2.
        headerViews.put(headerViews.size(), headerView);
    }

    public void removeHeaderView(View headerView) {
        int index = 0;
        // Matches with equals and removes only the first match; if nothing matches, nothing
        // changes. Removing key 1 of 0..3 moves 2 to 1 and 3 to 2, then drops key 3.
        for (; index < headerViews.size(); index++) {
            // Headers with later keys are shifted down, so keys keep matching their positions.
            if (headerViews.get(index).equals(headerView)) {
                int last = headerViews.size() - 1;
                for (int i = index; i < last; i++) {
                    headerViews.put(i, headerViews.get(i + 1));
                }
                headerViews.remove(last);
                break;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Headers add no view type of their own; the count comes from the wrapped adapter, or is 1
        // when there is none.
        return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? -1 : wrappedAdapter.getItemViewType(position - getHeaderCount());
    }
}
