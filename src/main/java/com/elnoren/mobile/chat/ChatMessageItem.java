package com.elnoren.mobile.chat;

import com.hyphenate.chat.EMMessage;

/**
 * A chat message with its conversation, name, time and selection flags.
 */
public class ChatMessageItem {
    public EMMessage message;
    public String conversationId;
    public String chatName;
    public long time;
    public boolean isDeleted = false;
    public boolean isSelected = false;
    /** The row shows the message's time above it. */
    public boolean showTime;
}
