package com.elnoren.mobile.chat.event;

/**
 * The voice call's state changed; the call screen redraws.
 */
public class CallRefreshEvent {
}
