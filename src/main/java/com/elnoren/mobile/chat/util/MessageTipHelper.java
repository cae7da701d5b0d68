package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.gartetor.common.GsonProvider;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grey tip lines in a chat (e.g. "a message was recalled"): a local message, never sent, whose text is carried as a
 * ChatMessageTip in its "chatMessageTip" attribute, as the call records carry theirs.
 */
public final class MessageTipHelper {

    private MessageTipHelper() {
    }

    /** Saves a read tip with the text at the given time into the conversation of the message. */
    public static EMMessage insertTipMessage(EMMessage message, String text, long time) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(text);
        tip.setTime(time);
        EMMessage tipMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        tipMessage.addBody(new EMTextMessageBody(" "));
        try {
            tipMessage.setAttribute("chatMessageTip", new JSONObject(GsonProvider.getGson().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tipMessage.setChatType(message.getChatType());
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            tipMessage.setFrom(ChatManager.getChatTarget(message));
        } else {
            tipMessage.setFrom(message.getFrom());
            tipMessage.setTo(message.getTo());
        }
        tipMessage.setMsgTime(time);
        ChatManager.saveMessageWithUnread(tipMessage, false);
        return tipMessage;
    }
}
