package com.elnoren.mobile.live;

import android.content.DialogInterface;

/**
 * Leaves the live through LiveExitHelper before finishing, so the exit runs while the activity
 * still exists.
 */
class OpenLiveActivityClosure3 implements DialogInterface.OnClickListener {
    final OpenLiveActivity activity;

    OpenLiveActivityClosure3(OpenLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LiveExitHelper.exitLive(activity);
        activity.finish();
    }
}
