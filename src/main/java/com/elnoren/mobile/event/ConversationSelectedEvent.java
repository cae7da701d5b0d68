package com.elnoren.mobile.event;

import android.content.Context;

/**
 * Posted on the EventBus when a conversation was chosen as the target of a share; context is the
 * screen the choice was made from.
 */
public class ConversationSelectedEvent {

    public Context context;

    public ConversationSelectedEvent(Context context) {
        this.context = context;
    }
}
