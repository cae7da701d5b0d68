/*
 * Stand-in for the hyphenate IM SDK (not served): joining a chat room goes to the server stand-in's IM service
 * (ImService), which then hands the room's messages to its members; the rooms' own data is not fetched.
 */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public class EMChatRoomManager {
    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }

    /** Joins the room in the background; the callback hears the IM service's answer. */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    org.json.JSONObject answer = EMClient.getInstance().isLoggedInBefore() ? ImService.call("joinRoom?id="
                            + java.net.URLEncoder.encode(String.valueOf(roomId), "UTF-8"), EMClient.getInstance().token(), null) : null;
                    if (answer != null && ImService.ok(answer)) {
                        if (callback != null) {
                            callback.onSuccess(new EMChatRoom(roomId));
                        }
                        return;
                    }
                    error = answer == null ? "not logged in to the IM service" : answer.optString("errorMsg");
                } catch (java.io.IOException e) {
                    error = String.valueOf(e);
                }
                if (callback != null) {
                    callback.onError(EMChatManager.ERROR_OFFLINE, error);
                }
            }
        }, "im-join-room").start();
    }

    public void asyncFetchChatRoomFromServer(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onError(EMChatManager.ERROR_OFFLINE, "IM service is not reachable");
    }
}
