package com.elnoren.email.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Kept for the loading dialogs, which call it before creating a dialog; there is nothing to
     * prepare.
     */
    public static void init() {
    }

    /**
     * A spinner dialog with the message that the user cannot dismiss by touching outside.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
