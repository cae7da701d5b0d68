package com.elnoren.reader.pdz.bean;

/**
 * A page of a page-image book that carries ink notes, as the note list shows it: the book, the
 * page (type and number) and when its notes last changed.
 */
public class BookNote {

    private String ssid;
    private int pageType;
    private int pageNo;
    private long time;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
