/*
 * Event payload that pairs a Context with a list of strings; both are set once in the constructor,
 * with getters only.
 */
package com.elnoren.libhtmleditor.event;

import android.content.Context;

import java.util.List;

public class ContextAndStrings {
    private Context context;
    private List<String> strings;

    public ContextAndStrings(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getStrings() {
        return strings;
    }
}
