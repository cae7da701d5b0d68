/*
 * A plain bean that Gson fills from the data object of a paged reply; ResList and TDynamicList
 * extend it with their own paging fields, and the envelopes TDataList and TDataListNew carry it or
 * its bare list.
 */
package com.gartetor.to;

import java.util.List;

/**
 * One page of a list response: the items plus the paging counters the server sends with them.
 */
public class TList<T> {
    /**
     * Counters absent from the reply stay 0, so 0 can mean either missing or a real zero.
     */
    private int page;
    private int pageSize;
    private int pageCount;
    private int allCount;
    private int lastPage;
    private String lastValue;
    /**
     * This is null when the reply has no list key, so callers check it before iterating.
     */
    private List<T> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
