/*
 * Builds a two-row popup of the invite and scan labels. It tells the two rows apart by comparing
 * the clicked label with the stored invite label, then calls the matching listener method.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.elnoren.mobile.R;

import java.util.Arrays;

/**
 * The home screen's "+" menu: enter an institution invite code, or scan. The shared action popup
 * shows the two rows.
 */
public class ActionPopup {

    private final com.gartetor.widget.ActionPopup popup = new com.gartetor.widget.ActionPopup();
    /**
     * Kept so that a click can be matched to its row by text. The popup reports only the clicked
     * label.
     */
    private final String inviteAction;
    private PopupActionListener listener;

    public ActionPopup(Context context) {
        inviteAction = context.getString(R.string.home_action_invite);
        popup.init(context, Arrays.asList(inviteAction, context.getString(R.string.home_action_scan)));
        popup.setOnItemClickListener(new com.gartetor.widget.ActionPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String action) {
                // The popup is closed before the listener runs, including when no listener is set.
                popup.dismiss();
                if (listener == null) {
                    return;
                }
                // Any label other than the invite label is treated as scan.
                if (inviteAction.equals(action)) {
                    listener.onInvite();
                } else {
                    listener.onScan();
                }
            }
        });
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        // The popup is placed relative to the anchor with top and end gravity.
        popup.showAt(anchor, Gravity.TOP | Gravity.END);
    }
}
