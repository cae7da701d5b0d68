/*
 * An activity with no layout of its own that exists only to host the hint dialog, shown over
 * whatever is on screen.
 */
package com.elnoren.mobile.wifi;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.dialog.HintDialog;

/**
 * Shows a punch reminder (extra "remindInfo") in the punch hint dialog and closes with it.
 */
public class ReminderDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemindInfo remindInfo = getIntent().getParcelableExtra("remindInfo");
        if (remindInfo == null) {
            // Without a reminder there is nothing to show, so the activity closes at once.
            finish();
            return;
        }
        // Empty or null content falls back to the title.
        String message = TextUtils.isEmpty(remindInfo.getContent()) ? remindInfo.getTitle() : remindInfo.getContent();
        HintDialog dialog = new HintDialog.MessageDialogBuilder(this).setMessage(message).build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Closes the activity with the dialog, so no empty window is left behind.
                finish();
            }
        });
        dialog.show();
    }
}
