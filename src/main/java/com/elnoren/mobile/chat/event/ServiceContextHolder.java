/*
 * Wraps one Context, fixed at construction, so it travels as a single value.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class ServiceContextHolder {
    private Context context;

    public ServiceContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
