package com.elnoren.mobile.chat.bean;

/**
 * The data of the chat-room history request (apis/message/getChatRoomHistory), read by the Retrofit service and
 * handed to its observer as it is. No caller reads its fields yet, so it declares none.
 */
public class DataChatRecord {
}
