package com.elnoren.mobile.bus;

import android.content.Context;

/**
 * The same event as {@link com.elnoren.mobile.event.ConversationSelectedEvent}, under the name the
 * chat pickers use; subscribers of that event receive this one too.
 */
public class ConversationSelectedEvent extends com.elnoren.mobile.event.ConversationSelectedEvent {

    public ConversationSelectedEvent(Context context) {
        super(context);
    }
}
