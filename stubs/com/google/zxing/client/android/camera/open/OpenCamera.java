/* Stand-in for the ZXing Android client's opened-camera holder (not served): the opened camera. */
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

public final class OpenCamera {

    private final Camera camera;

    public OpenCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
