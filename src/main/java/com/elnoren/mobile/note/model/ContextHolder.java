/*
 * Wraps one Context, set in the constructor and never changed, since there is no setter.
 */
package com.elnoren.mobile.note.model;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
