package com.elnoren.mobile.chat.event;

/**
 * A mention in a message was clicked.
 */
public class AtClickEvent {
}
