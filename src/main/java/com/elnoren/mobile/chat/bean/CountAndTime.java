package com.elnoren.mobile.chat.bean;

/**
 * Plain holder that pairs an int count with a long time value.
 */
public class CountAndTime {
    private int count;
    private long time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
