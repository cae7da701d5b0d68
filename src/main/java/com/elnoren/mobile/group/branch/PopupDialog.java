package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asks, after one group was picked for a forward, whether the resource goes into the group's topic
 * folders (onConfirm), is handed back as the plain selection (onCancel), or the pick is dropped
 * (onClear). The anchor is the view the dialog is shown for; it is not shown over a finishing host.
 */
public class PopupDialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();

        void onClear();
    }

    private final View anchor;
    private final Activity activity;
    private DialogListener listener;

    public PopupDialog(View anchor, Activity activity) {
        this.anchor = anchor;
        this.activity = activity;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("转发到该小组的话题文件夹？")
                .setPositiveButton("转发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("仅选取小组", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setNeutralButton("重新选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClear();
                        }
                    }
                })
                .show();
    }
}
