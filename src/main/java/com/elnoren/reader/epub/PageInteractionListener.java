package com.elnoren.reader.epub;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Page gestures forwarded from PageAdapter, plus the queries it makes while binding. The scroll
 * methods return whether the event was consumed.
 */
public interface PageInteractionListener {
    void onDown(View view, MotionEvent event);
    void onSingleTap(View view, MotionEvent event);
    void onDoubleTap(View view, MotionEvent event);
    void onLongPress(View view, MotionEvent event);
    boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    boolean onScrollTouch(View view, MotionEvent event);
    void onScrollEnd(View view, MotionEvent event);
    float getProgress();
    String getChapterTitle(EpubPage page);
    void onPageLoading(EpubPage page);
    void onPageRecycled(EpubPage page);
    boolean isLoadingPages();
    boolean isNightMode();
    void onBookmarkSelected(Bookmark bookmark);

    /** The page renderer shows another page (turned to or jumped to). */
    void onPageChanged(EpubPage page);

    /** The page renderer shows the current page again after it was loaded anew. */
    void onPageReloaded(EpubPage page);

    /** Whether the whole book is paginated, so page numbers are final. */
    boolean isPaginationFinished();

    /** How much of the book is paginated, in percent. */
    float getPaginationProgress();
}
