/* Stand-in for the hyphenate IM SDK (not served): conversations live in memory; messages travel through the server stand-in (ImService). */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    /** How often the logged-in client asks the IM service for messages sent to it, in ms. */
    static final long RECEIVE_INTERVAL = 1000L;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final EMCallManager callManager = new EMCallManager();
    private volatile String currentUser;
    private volatile String token;
    private Thread receiver;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /** The IM user logged in, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    String token() {
        return token;
    }

    /**
     * Logs the user in to the IM service with the token the service accepts; on success the messages waiting for the
     * user are fetched, then the client keeps fetching new ones. Runs in the background; the callback hears the end.
     */
    public void loginWithToken(final String username, final String token, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = ImService.call("login?user=" + java.net.URLEncoder.encode(username, "UTF-8"),
                            token, new JSONObject());
                    if (!ImService.ok(answer)) {
                        callback.onError(EMChatManager.ERROR_LOGIN, answer.optString("errorMsg"));
                        return;
                    }
                } catch (java.io.IOException e) {
                    callback.onError(EMChatManager.ERROR_OFFLINE, String.valueOf(e));
                    return;
                }
                synchronized (EMClient.this) {
                    currentUser = username;
                    EMClient.this.token = token;
                    chatManager.clearForNewUser(username);
                    startReceiver();
                }
                chatManager.receive();
                callback.onSuccess();
            }
        }, "im-login").start();
    }

    private void startReceiver() {
        if (receiver != null) {
            receiver.interrupt();
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(RECEIVE_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    chatManager.receive();
                }
            }
        }, "im-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }
}
