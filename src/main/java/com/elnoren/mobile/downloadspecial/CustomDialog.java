package com.elnoren.mobile.downloadspecial;

import android.content.Context;

/**
 * The message dialog the download screens show; it is {@link com.elnoren.core.widget.CustomDialog}
 * (a ConfirmDialog) under this package's name.
 */
public class CustomDialog extends com.elnoren.core.widget.CustomDialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
