/*
 * Declares the scroll contract for a container that holds range, extent and offset as settable
 * values, takes a DetailScrollView and accepts a ScrollBarShowListener.
 */
package com.elnoren.mobile.note.views;

import com.elnoren.libdetailview.DetailScrollView;
import com.elnoren.mobile.note.views.callback.ScrollBarShowListener;

public interface DetailScrollContainer {
    boolean canScrollVertically(int direction);
    int getScrollRange();
    int getScrollExtent();
    int getScrollOffset();
    void setScrollRange(int range);
    void setScrollExtent(int extent);
    void setScrollOffset(int position);
    void setScrollView(DetailScrollView detailScrollView);
    void setOnScrollBarShowListener(ScrollBarShowListener onScrollBarShowListener);
}
