package com.elnoren.mobile.chat.bean;

/**
 * The opened state of a red packet (a row of the RedPacketStatus table): the packet's id and its status.
 */
public class ChatUnreadInfo {
    private String id;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
