package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;

/**
 * Keeps the page of the legacy reader that is on screen: which page it is, its rendered bitmap
 * (from the PageSource the reader gives), and turning to the next or previous page. A listener
 * (the page renderer) hears when the page changed.
 */
public class PageManager {

    /** Renders a page of the open book at a given size. */
    public interface PageSource {
        int getPageCount();

        Bitmap renderPage(int pageIndex, int width, int height);
    }

    public interface OnPageChangedListener {
        void onPageChanged(int pageIndex, Bitmap page);
    }

    private final PageSource source;
    private OnPageChangedListener listener;
    private int pageIndex;
    private int width;
    private int height;
    private Bitmap currentBitmap;

    public PageManager(PageSource source) {
        this.source = source;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public boolean hasNext() {
        return pageIndex + 1 < source.getPageCount();
    }

    public boolean hasPrevious() {
        return pageIndex > 0;
    }

    /** Goes to the page; an index out of the book is ignored. */
    public boolean gotoPage(int index) {
        if (index < 0 || index >= source.getPageCount()) {
            return false;
        }
        pageIndex = index;
        refresh();
        return true;
    }

    public boolean nextPage() {
        return hasNext() && gotoPage(pageIndex + 1);
    }

    public boolean previousPage() {
        return hasPrevious() && gotoPage(pageIndex - 1);
    }

    /** Renders the current page again (after the size or the book's notes changed). */
    public void refresh() {
        if (width <= 0 || height <= 0) {
            return;
        }
        currentBitmap = source.renderPage(pageIndex, width, height);
        if (listener != null) {
            listener.onPageChanged(pageIndex, currentBitmap);
        }
    }
}
