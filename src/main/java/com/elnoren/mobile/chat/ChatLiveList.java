package com.elnoren.mobile.chat;

/**
 * The reply of the "all lives of a chat" request (allLivingByChatId), read by Gson and handed to
 * the caller's callback as it is. No caller reads its fields yet, so it declares none.
 */
public class ChatLiveList {
}
