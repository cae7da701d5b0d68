package com.elnoren.mobile.note;

import java.util.List;

/**
 * The "data" object of a paged reader list: {"list":[...],"allCount":..,"otherReadersCount":..}.
 * result and msg are set by the loader (true on a parsed page, false with the error text).
 */
public class TListData<T> {
    private transient boolean result;
    private transient String msg;
    private int allCount;
    private int otherReadersCount;
    private List<T> list;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getOtherReadersCount() {
        return otherReadersCount;
    }

    public void setOtherReadersCount(int otherReadersCount) {
        this.otherReadersCount = otherReadersCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
