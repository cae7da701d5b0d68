package com.elnoren.core.widget;

import android.content.Context;

/**
 * ConfirmDialog under the name some callers use, with its title setter.
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog setDialogTitle(CharSequence title) {
        setTitleText(title);
        return this;
    }
}
