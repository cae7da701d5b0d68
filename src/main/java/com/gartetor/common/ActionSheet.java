/*
 * Builds a plain list dialog from the action strings and sends its outcome to one listener. A
 * tapped item reports its text, and the cancel button or back key ends in onCancel.
 */
package com.gartetor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * A list of actions with a cancel button below them; the listener hears the chosen action's text,
 * or onCancel when the sheet is dismissed without a choice.
 */
public class ActionSheet {

    public interface ItemListener {
        void onItemSelected(String action);

        void onCancel();
    }

    public void show(Activity activity, View anchor, final List<String> actions, String cancelLabel,
                     final ItemListener listener) {
        // Showing a dialog on a finishing activity can fail, so nothing is shown and the listener
        // gets no call.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(actions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the tapped row's index, the same as its index in actions.
                            // Choosing an item dismisses the dialog rather than cancelling it, so
                            // onCancel does not follow.
                            listener.onItemSelected(actions.get(which));
                        }
                    }
                })
                .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing routes this button through the cancel
                        // listener below, so the button and the back key both reach onCancel.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
