package com.elnoren.mobile.downloadspecial;

import android.content.Context;

import com.elnoren.core.widget.ConfirmDialog;

/**
 * Asks before a download or upload goes ahead (package size, metered network): a
 * {@link ConfirmDialog} with a message and two buttons.
 */
public class DownloadConfirmDialog extends ConfirmDialog {

    public DownloadConfirmDialog(Context context) {
        super(context);
    }
}
