/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; chat rooms go through the server stand-in (RoomService). */
package com.ndk.cxim.messageBody;

public class CXIMTextMessageBody extends CXIMMessageBody {
    private final String textContent;

    public CXIMTextMessageBody(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    @Override
    public int GetMessageBodyType() {
        return 0;
    }
}
