package com.calvodor.sdkbase.message;

/**
 * A message one user sent another through the SDK with content of their own: who sent it, what, and when.
 */
public class UserDefinedMessage extends MessagePacket {
    public final String sender;
    public final String content;
    public final long time;

    public UserDefinedMessage(String sender, String content, long time) {
        this.sender = sender;
        this.content = content;
        this.time = time;
    }

    @Override
    public String getType() {
        return "";
    }
}
