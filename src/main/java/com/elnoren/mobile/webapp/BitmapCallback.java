/*
 * Callback interface through which a loaded Bitmap is handed back to whoever requested it.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;

public abstract interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
