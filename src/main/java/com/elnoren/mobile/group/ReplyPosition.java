package com.elnoren.mobile.group;

/**
 * Where a reply stands in its topic's reply list: its index (record) and the number of replies.
 */
public class ReplyPosition {
    private int record;
    private int allCount;

    public ReplyPosition() {
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }
}
