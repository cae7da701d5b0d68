/*
 * Pairs a Context with a string name, both fixed at construction and returned unchanged by the
 * getters.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

/**
 * @Description 持有Context与name
 */

public class ContextNamePair {
    private Context context;
    private String name;

    public ContextNamePair(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
