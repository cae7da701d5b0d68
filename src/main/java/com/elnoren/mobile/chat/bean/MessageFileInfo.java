package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.gartetor.common.GsonProvider;

/**
 * A file sent in a chat (a row of the MessageFileInfo table, and an entry of the "add" list synced to the server):
 * the message it came in, its attachment, title, sender and time. status 3 marks it deleted; sync is 0 while it waits
 * to be synced, 2 while a sync runs, 1 when synced. The attachment is kept as JSON ("attach" column) and parsed
 * when first asked for.
 */
public class MessageFileInfo {
    private String conversationId;
    private String msgId;
    private transient String attachStr;
    private Attachment attachment;
    private String name;
    private String tuid;
    private long send_time;
    private String title;
    private int status;
    private int sync;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The attachment as JSON, as the database keeps it. */
    public String getAttachStr() {
        if (TextUtils.isEmpty(attachStr) && attachment != null) {
            attachStr = GsonProvider.getGson().toJson(attachment);
        }
        return attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
        this.attachment = null;
    }

    /** Drops the JSON form; the parsed attachment stays. */
    public void clearAttachStr() {
        this.attachStr = null;
    }

    /** The attachment, parsed from its JSON the first time. */
    public Attachment getAttachment() {
        if (attachment == null && !TextUtils.isEmpty(attachStr)) {
            attachment = Attachment.getAttachmentFromJson(attachStr);
        }
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        this.attachStr = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}
