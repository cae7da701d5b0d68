package com.elnoren.mobile.note;

import java.util.List;

/**
 * The "data" object of a paged note or notebook sync list:
 * {"list":[...],"pageCount":..,"realCount":..,"lastUpdateTime":..}. lastUpdateTime, sent with the
 * last page, is the point the next sync starts from; realCount is how many items the user has on
 * the server.
 */
public class TNoteListData<T> {
    private List<T> list;
    private int pageCount;
    private int realCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRealCount() {
        return realCount;
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
