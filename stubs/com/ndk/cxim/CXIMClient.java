/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; chat rooms go through the server stand-in (RoomService). */
package com.ndk.cxim;

import com.ndk.cxim.listener.ChatConnectionListener;
import com.ndk.cxim.room.CXIMChatRoomManager;

public class CXIMClient {
    private static final CXIMClient INSTANCE = new CXIMClient();

    public ChatConnectionListener delegate;
    public CXIMChatManager chatManager = new CXIMChatManager();
    public CXIMChatRoomManager chatRoomManager = new CXIMChatRoomManager();
    private CXIMConfig config;
    private boolean autoLogin;

    public static CXIMClient getInstance() {
        return INSTANCE;
    }

    public void init(CXIMConfig config) {
        this.config = config;
    }

    /** No IM service is reachable: the login ends at once as a lost connection. */
    public void login(String username) {
        if (delegate != null) {
            delegate.onConnectionLost();
        }
    }

    public void logout() {
        if (delegate != null) {
            delegate.onDisconnectStateChanged(0);
        }
    }

    public boolean isConnect() {
        return false;
    }

    public void setIsAutoLoginObj(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
