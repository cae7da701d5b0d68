package com.elnoren.core.widget;

import android.content.Context;

/**
 * Another name callers use for ConfirmDialog.
 */
public class CustomDialog extends ConfirmDialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
