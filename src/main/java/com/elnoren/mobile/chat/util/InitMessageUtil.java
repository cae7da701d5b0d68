/*
 * Builds and recognises a locally created group-chat welcome text message, marked by a boolean
 * init_message attribute. Also tests whether a message carries a non-empty chatMessageTip string
 * attribute.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class InitMessageUtil {

    public static final String INIT_MESSAGE = "init_message";

    public static EMMessage createWelcomeMessage(){
        EMMessage welcomeMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("欢迎");
        welcomeMsg.addBody(body);
        welcomeMsg.setChatType(EMMessage.ChatType.GroupChat);
        // isInitMessage reads this flag back; messages without it default to false.
        welcomeMsg.setAttribute(INIT_MESSAGE, true);
        return welcomeMsg;
    }

    public static boolean isInitMessage(EMMessage message){
        if(message == null){
            return false;
        }
        return message.getBooleanAttribute(INIT_MESSAGE, false);
    }

    public static boolean hasChatMessageTip(EMMessage message){
        if (message == null){
            return false;
        }
        // A missing attribute falls back to null, which TextUtils.isEmpty treats as empty, so the
        // result is false.
        String tip = message.getStringAttribute("chatMessageTip", null);
        return !TextUtils.isEmpty(tip);
    }

}
