/*
 * Holds one chat message together with the conversation it belongs to, and carries it between
 * Android components as a Parcelable. Setters fill the fields one by one. writeToParcel flattens
 * them in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttChatMessage implements Parcelable {
    /**
     * Identifies the conversation this message belongs to; it has no inline label like the other
     * fields.
     */
    private String conversationId;
    /* 对话名称 */
    private String conversationName;
    /* 对话类型 */
    private int conversationType;
    /* 群的创建者 */
    private String conversationOwner;
    /**
     * Identifies the message itself within its conversation; it has no inline label like the other
     * fields.
     */
    private String messageId;
    /* 消息发送者 */
    private String messageSender;
    /* 消息内容 */
    private String messageContent;
    /* 消息发送时间 */
    private long messageTime;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationOwner() {
        return conversationOwner;
    }

    public void setConversationOwner(String conversationOwner) {
        this.conversationOwner = conversationOwner;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * An empty instance for callers that fill fields through the setters; every String starts null
     * and the numeric fields start at 0.
     */
    public AttChatMessage() {
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order (id, name, type, owner, message id, sender, content, time)
     * that the Parcel constructor must match exactly; adding or reordering a field means changing
     * both places together, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.conversationId);
        dest.writeString(this.conversationName);
        dest.writeInt(this.conversationType);
        dest.writeString(this.conversationOwner);
        dest.writeString(this.messageId);
        dest.writeString(this.messageSender);
        dest.writeString(this.messageContent);
        dest.writeLong(this.messageTime);
    }

    /**
     * Reads in the same order that writeToParcel wrote; readString gives back null for a field
     * that was written as null.
     */
    protected AttChatMessage(Parcel in) {
        this.conversationId = in.readString();
        this.conversationName = in.readString();
        this.conversationType = in.readInt();
        this.conversationOwner = in.readString();
        this.messageId = in.readString();
        this.messageSender = in.readString();
        this.messageContent = in.readString();
        this.messageTime = in.readLong();
    }

    /**
     * Android uses this creator to rebuild instances and typed arrays when the object crosses an
     * Intent or Bundle.
     */
    public static final Parcelable.Creator<AttChatMessage> CREATOR = new Parcelable.Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel source) {
            return new AttChatMessage(source);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
