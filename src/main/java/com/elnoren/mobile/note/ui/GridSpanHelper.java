/*
 * Installs a caller-supplied span size rule on a RecyclerView whose layout manager is a
 * GridLayoutManager. The lookup that was already set is wrapped, so the provider can fall back to
 * it.
 */
package com.elnoren.mobile.note.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class GridSpanHelper {

    public interface SpanSizeProvider {
        int computeSpan(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup lookup, int position);
    }

    public static void attachWithSpanSize(RecyclerView.Adapter adapter, RecyclerView recyclerView, SpanSizeProvider provider){
        // Runs the adapter's attach hook first, so any lookup it installs is the one captured
        // below as oldLookup.
        adapter.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Captured before replacement so each computeSpan call receives the previous lookup; a
            // layout manager that is not a grid is left untouched.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.computeSpan(gridManager, oldLookup, position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }
}
