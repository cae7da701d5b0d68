package com.elnoren.mobile.common;

/**
 * Paged list whose URL is built from a search keyword and the page number. resultCount keeps the
 * server's total, which onTotalCountChanged receives after every page.
 */
public abstract class OffsetListFragment<T> extends DataListFragment<T> {

    protected String keyword = "";
    protected int resultCount;

    @Override
    protected final String buildUrl(int page, int pageSize) {
        return buildUrl(keyword, page);
    }

    @Override
    void onTotalCountLoaded(int totalCount) {
        resultCount = totalCount;
        onTotalCountChanged(totalCount);
    }

    protected void onTotalCountChanged(int totalCount) {
    }

    protected abstract String buildUrl(String keyword, int page);
}
