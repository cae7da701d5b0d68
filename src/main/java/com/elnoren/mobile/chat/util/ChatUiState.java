/*
 * Remembers one context, held weakly, with an on/off flag. isActive returns the flag only when
 * asked about that same context instance, so once the context is garbage-collected the state reads
 * as inactive.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ChatUiState {
    private static WeakReference<Context> context = new WeakReference<Context>(null);
    private static boolean enabled = false;

    public static boolean isActive(Context ctx) {
        return context.get() == ctx ? enabled : false;
    }

    public static void setActive(Context ctx, boolean active) {
        context = new WeakReference<Context>(ctx);
        enabled = active;
    }
}
