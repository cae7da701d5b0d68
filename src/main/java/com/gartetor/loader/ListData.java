/*
 * Page of a server list that Gson fills from the reply's "data" via DataParser.parseList; when
 * that is null or absent, parseList sets an empty instance instead.
 */
package com.gartetor.loader;

import java.util.List;

/**
 * One page of a list: {"list":[...],"page":1,"pageCount":3,"allCount":42}.
 */
public class ListData<T> {
    private int page;
    private int pageCount;
    private int allCount;
    /**
     * Stays null when the reply has no "list" array, so it can be null even on success.
     */
    private List<T> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
