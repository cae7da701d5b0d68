package com.elnoren.mobile.chat.manager;

import android.content.Context;

/**
 * The conversation manager's store of the conversation list between loads. ConversationManager holds it but asks
 * nothing of it yet, so it offers only its instance.
 */
public class ConversationStore {
    private static ConversationStore instance;

    private final Context context;

    private ConversationStore(Context context) {
        this.context = context;
    }

    public static synchronized ConversationStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationStore(context.getApplicationContext());
        }
        return instance;
    }
}
