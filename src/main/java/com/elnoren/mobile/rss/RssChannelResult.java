package com.elnoren.mobile.rss;

/**
 * Paging of a loaded page of channels or resources: the total count, the size of this page and
 * the number of pages.
 */
public class RssChannelResult {
    private int totalCount;
    private int pageSize;
    private int pageCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
