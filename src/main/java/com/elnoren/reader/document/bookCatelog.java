package com.elnoren.reader.document;

/**
 * One entry of a book's catalogue (table of contents).
 */
public class bookCatelog {
    public String title;
    public int pageType;
    public int pageNo;

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }
}
