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
    /** The notice lines shown with the row (a recall, a join), or null. */
    public String tipMsg;
    public String tipMsg2;
    /** The time of the row before, against which this row's time is written. */
    public long baseTime;
}
