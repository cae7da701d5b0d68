/*
 * Holds a string key with a time and a count. Equality looks only at the key: two records are
 * equal when both keys are non-null and equal, whatever their time and count. A record with a null
 * key equals nothing, not even itself.
 */
package com.elnoren.mobile.group.dao;

public class TipRecord {

    private String key;
    private long time;
    private int count;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof TipRecord) {
            TipRecord record = (TipRecord) obj;
            result = key != null && record.getKey() != null && key.equals(record.getKey());
        }
        return result;
    }

}
