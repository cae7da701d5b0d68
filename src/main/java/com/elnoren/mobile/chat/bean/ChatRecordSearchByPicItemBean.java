package com.elnoren.mobile.chat.bean;

/**
 * A picture found by a search of a conversation's images: the message it came in, its url and when it was sent.
 */
public class ChatRecordSearchByPicItemBean {
    private String msgId;
    private String url;
    private long timestamp;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
