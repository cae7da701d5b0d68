/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_DISCONNECTED, NETWORK_UNSTABLE }

    enum CallError { ERROR_NONE, ERROR_BUSY, ERROR_NORESPONSE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED }

    void onCallStateChanged(CallState callState, CallError error);
}
