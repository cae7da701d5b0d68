package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * A chat message found by a search of a conversation's attachments: its attachment, when it was sent, and who sent
 * it (the stored contact, when known; else only the title).
 */
public class ChatRecordSearchByAttachmentBean {
    private String msgId;
    private String title;
    private long timestamp;
    private Attachment attachment;
    private ContactPersonInfo contactPerson;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public ContactPersonInfo getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(ContactPersonInfo contactPerson) {
        this.contactPerson = contactPerson;
    }
}
