package com.elnoren.reader.epub.animation;

/**
 * A page animation that keeps its own copy of the page pictures and must redraw it when the page
 * view sets a new page bitmap.
 */
public interface PageBitmapRefresher {
    void refresh();
}
