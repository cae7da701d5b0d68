/*
 * An activity that consists of one dialog: it asks a question and, on OK, tells the rest of the
 * app by broadcast; any way the dialog closes also ends the activity.
 */
package com.gartetor.upload.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user, over any screen, whether a download may go on (e.g. over mobile data). The "msg" extra is the
 * question; on yes, {@link #ACTION_CONFIRMED} is broadcast with the download's "id".
 */
public class AlertDialogActivity extends Activity {

    public static final String ACTION_CONFIRMED = "com.gartetor.upload.book.ACTION_DOWNLOAD_CONFIRMED";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_MSG = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read once here; when the extra is missing, the OK broadcast carries a null id.
        final String id = getIntent().getStringExtra(EXTRA_ID);
        String msg = getIntent().getStringExtra(EXTRA_MSG);
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent confirmed = new Intent(ACTION_CONFIRMED);
                        // setPackage keeps the broadcast inside this app, so only its own
                        // receivers hear the confirmation.
                        confirmed.setPackage(getPackageName());
                        confirmed.putExtra(EXTRA_ID, id);
                        sendBroadcast(confirmed);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs on every dismissal, whether by OK, Cancel or back, so the
                        // activity never outlives its dialog.
                        finish();
                    }
                })
                .show();
    }
}
