/*
 * Event payload that pairs a Context with one text string, both fixed at construction.
 */
package com.elnoren.libhtmleditor.event;

import android.content.Context;

public class ContextAndText {
    private Context context;
    private String text;

    public ContextAndText(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }
}
