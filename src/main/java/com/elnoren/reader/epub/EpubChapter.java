/*
 * Holds one chapter's index, a page count and its page list. The list stays null until setPages is
 * called, and pageCount is stored separately, not derived from the list's size.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;

public class EpubChapter {
    private int index;
    private int pageCount;
    private ArrayList<EpubPage> pages;

    public EpubChapter() {
    }

    public EpubChapter(int index, int pageCount) {
        this.index = index;
        this.pageCount = pageCount;
    }

    public EpubChapter(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<EpubPage> getPages() {
        return pages;
    }

    public void setPages(ArrayList<EpubPage> pages) {
        this.pages = pages;
    }
}
