/*
 * Holds attachment search results that fall within one time window, each tagged with a name. A
 * caller sets the window bounds, then offers each result to addIfInRange; it keeps only those
 * whose timestamp lands inside.
 */
package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class AttachmentTimeBucket {
    private String name;
    private long startTime;
    private long endTime;
    private List<ChatRecordSearchByAttachmentBean> items = new ArrayList<>();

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

    public List<ChatRecordSearchByAttachmentBean> getItems() {
        return items;
    }

    public void setItems(List<ChatRecordSearchByAttachmentBean> items) {
        this.items = items;
    }

    /**
     * The range is half-open: with start 1000 and end 2000, a timestamp of 1000 is kept and 2000
     * is rejected, so adjacent buckets sharing a bound never both take an item. Both bounds
     * default to 0, so nothing fits until they are set. A false result tells the caller to try
     * another bucket.
     */
    public boolean addIfInRange(ChatRecordSearchByAttachmentBean pb) {
        long timestamp = pb.getTimestamp();
        if (timestamp >= startTime && timestamp < endTime) {
            items.add(pb);
            return true;
        }
        return false;
    }

}
