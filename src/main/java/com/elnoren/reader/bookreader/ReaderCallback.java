package com.elnoren.reader.bookreader;

import android.view.View;

import com.elnoren.reader.document.PageInfo;

/**
 * What the legacy reader's popups ask of the reading screen (the context they are shown from):
 * the open book's state, going to a page, whether a page is loading, the reader's buttons, and
 * the tool bar.
 */
public interface ReaderCallback {

    BookReaderInfo getBookReaderInfo();

    void goToPage(PageInfo pageInfo);

    /** Whether a page is loading now; when showTip, the user is told to wait. */
    boolean isLoadingPage(boolean showTip);

    /** A reader button (or seek bar) was used; value is its new value, e.g. the seek bar's progress. */
    void onClickButton(EnumReaderButton button, View view, int value);

    /** Brings the tool bar up to date (e.g. after marks of the page were deleted). */
    void updateToolsBar(int mode, int value);
}
