package com.elnoren.mobile.chat.event;

/**
 * The chat room's message list changed and is redrawn.
 */
public class UpdateChatListEvent {
}
