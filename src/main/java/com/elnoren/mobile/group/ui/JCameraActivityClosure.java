package com.elnoren.mobile.group.ui;

import io.reactivex.functions.Consumer;

class JCameraActivityClosure implements Consumer {
    final JCameraActivity activity;

    JCameraActivityClosure(JCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object value) throws Exception {
        // The value is cast to Boolean; any other type throws ClassCastException.
        handleResult((Boolean) value);
    }

    public void handleResult(Boolean granted) throws Exception {
        if (granted.booleanValue()) {
            this.activity.onPermissionGranted();
        } else {
            // Called when the permission is refused; what it does is not shown here.
            JCameraActivity.access$10300(this.activity, this.activity);
        }
    }
}
