/*
 * Holds a book's page marks and book marks as two lists whose getters never return null.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

public class MarkStore {

    private List<PageMark> pageMarks;
    private List<BookMarks> bookMarks;



    /**
     * Creates and keeps an empty list on first call when none is set, including after
     * setPageMarks(null); getBookMarks works the same way.
     */
    public List<PageMark> getPageMarks() {
        if (pageMarks == null) {
            pageMarks = new ArrayList<>();
        }
        return pageMarks;
    }

    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }

    public List<BookMarks> getBookMarks() {
        if (bookMarks == null) {
            bookMarks = new ArrayList<>();
        }
        return bookMarks;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }
}
