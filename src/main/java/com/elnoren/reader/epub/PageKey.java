/*
 * An immutable pair of chapter index and page index; equals and hashCode both use the two fields,
 * so equal keys match in hash-based maps and sets.
 */
package com.elnoren.reader.epub;

/**
 * Names one page of an EPUB: its chapter's index and its index in the chapter.
 */
public class PageKey {
    private final int chapterIndex;
    private final int pageIndex;

    public PageKey(int chapterIndex, int pageIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageKey)) {
            return false;
        }
        PageKey that = (PageKey) o;
        return that.chapterIndex == chapterIndex && that.pageIndex == pageIndex;
    }

    @Override
    public int hashCode() {
        // Chapter 2, page 5 hashes to 67, as does chapter 0, page 67; equals still tells such keys
        // apart.
        return chapterIndex * 31 + pageIndex;
    }
}
