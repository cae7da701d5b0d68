package com.elnoren.reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * The legacy reader's page view as the note view over it sees it: it takes the touches the note
 * view does not keep (paging, scrolling), says which of its pages is shown, and gives a picture of
 * the page for the magnifier.
 */
public interface ReaderPageView {

    boolean onTouch(MotionEvent event);

    /** The index of the page view that shows the current page (1 when a picture of it can be given). */
    int getPageIndex();

    /** A picture of the shown page, or null (the note view then draws its window's views). */
    Bitmap getSnapshot();
}
