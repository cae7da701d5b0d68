package com.elnoren.mobile.live;

import android.content.DialogInterface;

/**
 * When the dialog is dismissed, the activity is closed with it.
 */
class OpenLiveActivityClosure2 implements DialogInterface.OnDismissListener {
    final OpenLiveActivity activity;

    OpenLiveActivityClosure2(OpenLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
