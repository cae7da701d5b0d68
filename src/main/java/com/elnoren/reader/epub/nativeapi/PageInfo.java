package com.elnoren.reader.epub.nativeapi;

/**
 * One laid-out page as the native engine fills it (keep names and fields): the position it starts
 * at and its text.
 */
public class PageInfo {
    public Bookmark bookmark;
    public PageTextInfo textInfo;

    /** The image or link of this page at the point (page pixels), or null when there is none. */
    public PageMediaInfo getPageMediaInfo(int x, int y) {
        return EpubDocument.get().nativeGetPageMediaInfo(this, x, y);
    }
}
