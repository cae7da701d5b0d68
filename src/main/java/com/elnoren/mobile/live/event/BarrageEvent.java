package com.elnoren.mobile.live.event;

/**
 * A chat message of the live room to be drawn as danmaku: its text, the sender's uid and the
 * message id.
 */
public class BarrageEvent {
    private final CharSequence message;
    private final String sendUid;
    private final String messageId;

    public BarrageEvent(CharSequence message, String sendUid, String messageId) {
        this.message = message;
        this.sendUid = sendUid;
        this.messageId = messageId;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String getSendUid() {
        return sendUid;
    }

    public String getUid() {
        return sendUid;
    }

    public String getMessageId() {
        return messageId;
    }
}
