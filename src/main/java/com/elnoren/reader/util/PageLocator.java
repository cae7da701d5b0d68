package com.elnoren.reader.util;

import android.graphics.PointF;
import android.graphics.RectF;

import com.artifex.mupdf.PageWordInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;

/**
 * What the note and underline views ask of the open document's pages: page numbers and sizes,
 * text boxes of selections, ranges and search hits (in view coordinates of a page drawn
 * width x height), the page's words, and catalogue entries. pageIndex is 0-based.
 */
public interface PageLocator {

    /** Starts a text selection on the page. */
    void beginSelect(PageInfo page);

    void endSelect();

    /** The 1-based page number of a page of the given type and number. */
    int getPageNumber(int pageType, int pageNo);

    RectF[] getSelectionBoxes(int pageIndex, float startX, float startY, float endX, float endY,
                              int width, int height, PageInfo page);

    RectF[] getRangeBoxes(int pageIndex, float startX, float startY, float endX, float endY,
                          int width, int height, PageInfo page);

    String getSelectionText(int pageIndex, float startX, float startY, float endX, float endY,
                            int width, int height, PageInfo page);

    RectF[] search(int pageIndex, String text, PageInfo page);

    PointF getPageSize(int pageIndex, PageInfo page);

    PageWordInfo getPageWords(int pageIndex, int width, int height, PageInfo page);

    /** The page index of a place in the content. */
    int getPageIndex(BookPagesInfo location);

    /** The catalogue entry the page falls in, or null. */
    bookCatelog getCatalog(int pageIndex);
}
