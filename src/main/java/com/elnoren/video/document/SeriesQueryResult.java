/*
 * Holds the paging figures read from one list answer. BasePlaylistLoader takes pageCount as the
 * number of pages and, when it is 0 or less, derives it from resultCount divided by its PAGE_SIZE
 * and rounded up. Example: resultCount 120 at 50 a page gives 2 full pages plus 1 for the
 * remaining 20, so 3 pages.
 */
package com.elnoren.video.document;

/**
 * Paging of a parsed list answer (series, play list, open courses, uploads). All counts stay 0
 * when the answer carries none.
 */
public class SeriesQueryResult {
    private int page;
    /**
     * page and currentPage are separate fields; nothing here keeps them equal.
     */
    private int currentPage;
    private int pageSize;
    private int pageCount;
    private int allCount;
    private int totalCount;
    private int resultCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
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

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }
}
