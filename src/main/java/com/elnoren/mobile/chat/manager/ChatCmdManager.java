package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.gartetor.common.GsonProvider;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Command messages the app sends into a chat, which the members' clients act on without showing them.
 */
public class ChatCmdManager {
    /** Action of the command that tells the members to open the (course) chat. */
    public static final String ACTION_OPEN_CHAT = "openChat";

    private static ChatCmdManager instance;

    private final Context context;

    private ChatCmdManager(Context context) {
        this.context = context;
    }

    public static synchronized ChatCmdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCmdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Tells the members of the chat to open it: a command message to the group (or the person when isGroup is
     * false), carrying the course's chat info as JSON in "courseInfo" when there is one.
     */
    public void sendOpenChatCmd(String chatId, boolean isGroup, ChatCourseInfo courseInfo) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.addBody(new EMCmdMessageBody(ACTION_OPEN_CHAT));
        message.setTo(chatId);
        if (courseInfo != null) {
            message.setAttribute("courseInfo", GsonProvider.getGson().toJson(courseInfo));
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
