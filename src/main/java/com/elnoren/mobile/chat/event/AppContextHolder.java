/*
 * Wraps one Context, set in the constructor and read back through its only getter.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class AppContextHolder {
    private Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
