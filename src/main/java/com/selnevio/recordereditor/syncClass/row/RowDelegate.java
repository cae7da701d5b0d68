/*
 * Contract for one row kind in a mixed list: a view type, a test claiming a position in the JSON
 * array, holder creation, and binding of the claimed entry.
 */
package com.selnevio.recordereditor.syncClass.row;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;

public interface RowDelegate {
    int getViewType();

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(final JSONArray jsonArray, final int position, final RecyclerView.ViewHolder holder);

    boolean isForPosition(final JSONArray listOfChats, final int position);
}
