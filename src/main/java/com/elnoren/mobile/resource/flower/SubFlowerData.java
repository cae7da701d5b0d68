package com.elnoren.mobile.resource.flower;

/**
 * The counters of one subscribed resource's flower, keyed by the resource's key: subscriptions,
 * praises, topics and reads.
 */
public class SubFlowerData {

    private String key;
    private int subCount;
    private int praiseCount;
    private int topicCount;
    private int readCount;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
