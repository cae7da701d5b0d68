package com.elnoren.core.widget;

import android.content.Context;

/**
 * Another name callers use for ConfirmDialog.
 */
public class CommonDialog extends ConfirmDialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
