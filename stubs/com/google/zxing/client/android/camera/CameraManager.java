/* Stand-in for the ZXing Android client's camera manager (not served): no camera is opened here, so the torch stays off and there is no open camera. */
package com.google.zxing.client.android.camera;

import com.google.zxing.client.android.camera.open.OpenCamera;

public class CameraManager {

    private boolean torchOn;
    private OpenCamera openCamera;

    /** Whether the torch is on. */
    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /** Turns the torch on or off; without a camera it only records the wish. */
    public synchronized void setTorch(boolean newSetting) {
        torchOn = newSetting;
    }

    /** The open camera, or null when none is open. */
    public synchronized OpenCamera getOpenCamera() {
        return openCamera;
    }
}
