package com.elnoren.mobile.live.event;

/**
 * A user page was opened from the live chat.
 */
public class OpenUserInfoEvent {
}
