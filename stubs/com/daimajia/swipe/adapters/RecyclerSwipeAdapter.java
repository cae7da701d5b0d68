/* Stand-in for daimajia's swipe layout library (not served): the adapter base whose rows name their swipe layout. */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** The id of the swipe layout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
