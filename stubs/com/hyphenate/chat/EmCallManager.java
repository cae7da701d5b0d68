/* Stand-in for the hyphenate IM SDK (not served): ends the call going on with a reason told to the peer. */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMACallSession;

public class EmCallManager {
    /** Ends the incoming call with a reason: the caller hears "busy" for BUSY, the call's end otherwise. */
    public static void endCall(EMACallSession.EndReason reason) {
        EMClient.getInstance().callManager().endCall(reason == EMACallSession.EndReason.BUSY ? "busy" : "end");
    }
}
