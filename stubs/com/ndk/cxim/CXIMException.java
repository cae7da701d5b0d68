/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; chat rooms go through the server stand-in (RoomService). */
package com.ndk.cxim;

public class CXIMException extends Exception {
    public CXIMException(String message) {
        super(message);
    }
}
