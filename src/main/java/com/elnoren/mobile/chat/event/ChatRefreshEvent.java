package com.elnoren.mobile.chat.event;

/**
 * The chat data changed elsewhere (e.g. mail); the chat lists reload.
 */
public class ChatRefreshEvent {
}
