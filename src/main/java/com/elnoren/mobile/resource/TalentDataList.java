package com.elnoren.mobile.resource;

import java.util.List;

/**
 * One page of the talent list: its talents, the page number, the page count and the total.
 */
public class TalentDataList {

    private List<TalentData> list;
    private int page;
    private int pageCount;
    private int allCount;

    public List<TalentData> getList() {
        return list;
    }

    public void setList(List<TalentData> list) {
        this.list = list;
    }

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
}
