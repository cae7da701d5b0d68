/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; chat rooms go through the server stand-in (RoomService). */
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.HashMap;
import java.util.Map;

public class CXIMMessage {
    private final String messageId;
    private final String sendUid;
    private final CXIMDefines.CXMessagetype messageType;
    private final CXIMMessageBody[] messageBodys;
    private long messageTimestamp = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<>();

    public CXIMMessage(String messageId, String sendUid, CXIMDefines.CXMessagetype messageType, CXIMMessageBody... bodys) {
        this.messageId = messageId;
        this.sendUid = sendUid;
        this.messageType = messageType;
        this.messageBodys = bodys;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return messageType;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    /** The time the room service stamped on a message it delivers. */
    void setMessageTimestamp(long time) {
        messageTimestamp = time;
    }

    /** The attributes, as the room service carries them. */
    Map<String, String> attributes() {
        return attributes;
    }

    public CXIMMessageBody[] getMessageBodys() {
        return messageBodys;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws CXIMException {
        String value = attributes.get(key);
        if (value == null) {
            throw new CXIMException("attribute " + key + " not found");
        }
        return value;
    }
}
