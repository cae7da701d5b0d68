/*
 * Event payload that pairs a Context with an EditingItemStatus; both are set in the constructor
 * and have no setters.
 */
package com.elnoren.libhtmleditor.event;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

public class ContextAndStatus {
    private Context context;
    private EditingItemStatus status;

    public ContextAndStatus(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }

    public Context getContext() {
        return context;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
