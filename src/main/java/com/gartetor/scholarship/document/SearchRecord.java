/*
 * A plain serializable bean with no checks. A new record has a null keyword and zeros for channel,
 * count and searchTime until the setters fill them.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/**
 * A keyword searched in a channel: how often and when last.
 */
public class SearchRecord implements Serializable {

    private String keyword;
    private int channel;
    /**
     * Nothing here increments it; whoever records a repeat search sets the new total.
     */
    private int count;
    private long searchTime;

    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public long getSearchTime() { return searchTime; }
    public void setSearchTime(long searchTime) { this.searchTime = searchTime; }
}
