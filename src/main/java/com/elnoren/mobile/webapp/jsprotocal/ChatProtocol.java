/*
 * Opens the chat screen for the page, either with one person (imUsername) or with a group
 * (imGroupName). The screen is named by a class-name string, and a group name wins when both are
 * sent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_CHAT: opens the chat with one person, {"imUsername": ...}, or a group chat, {"imGroupName": ...}.
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CHAT")
public class ChatProtocol extends BaseJsProtocol {

    /** The chat part's chat screen, named so this handler does not depend on that part to build. */
    public static final String CHAT_ACTIVITY = "com.elnoren.mobile.chat.ui.ChattingActivity";

    public ChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        // There must be a live activity to start the screen from.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String imUsername = object.optString("imUsername");
            String imGroupName = object.optString("imGroupName");
            // optString gives "" for absent keys, so a payload with neither name does nothing.
            if (TextUtils.isEmpty(imUsername) && TextUtils.isEmpty(imGroupName)) {
                return;
            }
            Intent intent = new Intent();
            // If no class by that name is in the app, startActivity throws, and the catch below
            // only prints it.
            intent.setClassName(activity, CHAT_ACTIVITY);
            // With {"imUsername":"a","imGroupName":"g"} only imGroupName "g" is put.
            if (!TextUtils.isEmpty(imGroupName)) {
                intent.putExtra("imGroupName", imGroupName);
            } else {
                intent.putExtra("imUsername", imUsername);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
