/*
 * Keeps a Context for subclasses, set once through the protected constructor.
 */
package com.elnoren.mobile.common;

import android.content.Context;

public class ContextHolder {
    protected Context context;

    protected ContextHolder(Context context) {
        this.context = context;
    }
}
