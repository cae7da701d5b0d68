/*
 * Receives taps and long presses on RecyclerView items, with the item view and its layout
 * position.
 */
package com.elnoren.mobile.audioplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerItemListener {

    void onItemClick(RecyclerView recyclerView, View itemView, int pos);

    void onItemLongPress(RecyclerView view, View itemView, int pos);
}
