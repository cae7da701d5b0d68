package com.elnoren.mobile.chat.util;

import android.content.Context;

public class ChatUiState {
    private static Context context;
    private static boolean enabled = false;

    /**
     * True only when ctx is the very instance last passed to setActive.
     */
    public static boolean isActive(Context ctx) {
        return context == ctx ? enabled : false;
    }

    public static void setActive(Context ctx, boolean active) {
        context = ctx;
        enabled = active;
    }
}
