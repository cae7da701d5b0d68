package com.elnoren.reader.document;

/**
 * A page of the book being read: its type and number, the exact place to return to
 * (bookPagesInfo, for bookmarks) and, once laid out, its text (mBookPageInfo).
 */
public class PageInfo {
    public int pageType;
    public int pageNo;
    public BookPagesInfo bookPagesInfo;
    public BookPageInfo mBookPageInfo;

    public PageInfo() {
    }

    public PageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    public BookPageInfo getBookPageInfo() {
        return mBookPageInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) o;
        return pageType == other.pageType && pageNo == other.pageNo;
    }

    @Override
    public int hashCode() {
        return 31 * pageType + pageNo;
    }

    /** What a laid-out page holds. */
    public static class BookPageInfo {
        public PageData pageData;

        public PageData getPageData() {
            return pageData;
        }

        /** The same page data, as the page provider's callers name it. */
        public PageData getPageInfo() {
            return pageData;
        }
    }

    /** The data of a laid-out page: its text layout. */
    public static class PageData {
        public PageWordInfo pageWordsInfo;

        public PageWordInfo getPageWordsInfo() {
            return pageWordsInfo;
        }
    }
}
