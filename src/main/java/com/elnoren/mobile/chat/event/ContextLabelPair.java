/*
 * Pairs a Context with a string label, both fixed at construction and returned unchanged by the
 * getters.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

/**
 * @Description 持有Context与label
 */

public class ContextLabelPair {
    private Context context;
    private String label;

    public ContextLabelPair(Context context, String label) {
        this.context = context;
        this.label = label;
    }

    public Context getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }
}
