/*
 * Holds picture search results that fall within one time window, each tagged with a name.
 * addIfInRange keeps an item only when its timestamp lies in the window.
 */
package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class PicTimeBucket {
    private String name;
    private long startTime;
    private long endTime;
    private List<ChatRecordSearchByPicItemBean> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<ChatRecordSearchByPicItemBean> getItems() {
        return items;
    }

    public void setItems(List<ChatRecordSearchByPicItemBean> items) {
        this.items = items;
    }

    /**
     * The window is half-open, [start, end): with start 0 and end 500, timestamp 499 is added and
     * 500 is not. A false return lets the caller offer the item to the next bucket.
     */
    public boolean addIfInRange(ChatRecordSearchByPicItemBean pb) {
        long timestamp = pb.getTimestamp();
        if (timestamp >= startTime && timestamp < endTime) {
            items.add(pb);
            return true;
        }
        return false;
    }

}
