package com.elnoren.mobile.messagecenter;

/**
 * The full text of one message-centre message, kept by message id with its category and type.
 */
public class MessageBody {
    private int cateId;
    private String msgId;
    private int typeId;
    private String body;

    public MessageBody() {
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
