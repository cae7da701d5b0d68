/*
 * Opens a chat room in the same chat screen that ChatProtocol uses, passing the room's id as a
 * group name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_CHATROOM {"chatRoomId": ...}: opens a chat room's conversation in the chat screen, which shows rooms
 * like group chats (under "imGroupName").
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CHATROOM")
public class ChatRoomProtocol extends BaseJsProtocol {

    public ChatRoomProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // An absent chatRoomId reads as "" and stops here.
            String roomId = object.optString("chatRoomId");
            if (TextUtils.isEmpty(roomId)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(activity, ChatProtocol.CHAT_ACTIVITY);
            // Sent under the group key, so the chat screen opens the room the same way it opens a
            // group chat.
            intent.putExtra("imGroupName", roomId);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Malformed JSON or a missing activity class ends here, with nothing opened.
            e.printStackTrace();
        }
    }
}
