/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; chat rooms go through the server stand-in (RoomService). */
package com.ndk.cxim.listener;

public interface ChatConnectionListener {
    void onConnectStateChanged(int connectState);

    void onConnectionLost();

    void onDisconnectStateChanged(int disconnectState);
}
