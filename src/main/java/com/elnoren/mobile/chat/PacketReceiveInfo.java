package com.elnoren.mobile.chat;

/**
 * A claimed red packet as the web page reports it (JS open-packet payload, fields at its top level): the packet, its
 * creator, the receiver's id and name, and receiveOver = 1 when the last share was taken.
 */
public class PacketReceiveInfo {
    private String packetId;
    private String createId;
    private String receiveId;
    private String receiveName;
    private int receiveOver;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public int getReceiveOver() {
        return receiveOver;
    }

    public void setReceiveOver(int receiveOver) {
        this.receiveOver = receiveOver;
    }
}
