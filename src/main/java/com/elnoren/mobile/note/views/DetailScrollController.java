/*
 * Declares a narrower scroll contract: vertical scroll checks, including whether a dy step is
 * allowed, plus setting offset and view, hiding the scroll bar and registering a listener.
 */
package com.elnoren.mobile.note.views;

import com.elnoren.libdetailview.DetailScrollView;
import com.elnoren.mobile.note.views.callback.ScrollBarShowListener;

public interface DetailScrollController {
    boolean canScrollVertically(int direction);
    void hideScrollBar();
    void setScrollOffset(int position);
    void setScrollView(DetailScrollView detailScrollView);
    boolean canScrollBy(int dy);
    void setOnScrollBarShowListener(ScrollBarShowListener onScrollBarShowListener);
}
