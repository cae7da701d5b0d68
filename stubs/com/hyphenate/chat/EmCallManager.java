/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMACallSession;

public class EmCallManager {
    /** Ends the incoming call with a reason; there is never one here. */
    public static void endCall(EMACallSession.EndReason reason) {
    }
}
