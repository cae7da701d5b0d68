package com.elnoren.mobile.chat.event;

/**
 * A folder's conversations changed; the folder screen redraws.
 */
public class UpdateConversationEvent {
}
