package com.elnoren.mobile.notify.bean;

/**
 * The answer to marking a notice read: count_read, the notice's read count after the mark.
 */
public class NoticeReadResult {
    private int count_read;

    public NoticeReadResult() {
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }
}
