/*
 * Mutable holder for one page of an EPUB chapter: its type, its owning chapter, its index and
 * offset within that chapter, native page info, rendered bitmap and whether it is on screen. It
 * has no logic of its own. Callers such as EpubViewModel.loadEpubPage fill it through the setters.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

public class EpubPage {

    public enum PageType {
        PAGE,
        FILE
    }

    /**
     * Marker for an index that refers to no page; nothing in this class assigns it.
     */
    public static final int NO_PAGE = -1;
    private PageType pageType;
    private EpubChapter chapter;
    private int index;
    private int offset;
    private PageInfo pageInfo;
    private Bitmap bitmap;
    private boolean visible;

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public EpubChapter getChapter() {
        return chapter;
    }

    public void setChapter(EpubChapter chapter) {
        this.chapter = chapter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
