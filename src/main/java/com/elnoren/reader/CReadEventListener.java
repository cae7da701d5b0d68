package com.elnoren.reader;

import com.elnoren.router.reader.bean.CBook;

/**
 * Hears the reader's events; for now, a page of a page-image book being turned to.
 */
public interface CReadEventListener {

    /** The book is now at page position of count pages. */
    void onFlipPage(CBook book, int position, int count);
}
