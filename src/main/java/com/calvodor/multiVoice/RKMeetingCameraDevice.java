package com.calvodor.multiVoice;

import android.hardware.Camera;

/**
 * The camera the meeting sends from; getCamera() is the camera id handed to the call engine.
 */
public enum RKMeetingCameraDevice {
    CAMERA_BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    CAMERA_FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int camera;

    RKMeetingCameraDevice(int camera) {
        this.camera = camera;
    }

    public int getCamera() {
        return camera;
    }
}
