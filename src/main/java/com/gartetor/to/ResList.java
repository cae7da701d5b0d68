package com.gartetor.to;

/**
 * One page of a channel's resources, with the channel id and the time of the request that
 * produced it.
 */
public class ResList<T> extends TList<T> {
    private int pid;
    private long lastRequestTime;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }
}
