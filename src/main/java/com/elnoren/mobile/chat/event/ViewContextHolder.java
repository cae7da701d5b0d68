/*
 * Wraps one Context, fixed at construction, so it travels as a single value.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class ViewContextHolder {
    private Context context;

    public Context getContext() {
        return context;
    }

    public ViewContextHolder(Context context) {
        this.context = context;
    }
}
