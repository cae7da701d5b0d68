package com.elnoren.imageeditlibrary.host;

import android.app.Activity;

/**
 * Opens the host app's page for choosing a transparent-background sticker; the result comes back
 * to the activity under requestCode.
 */
public interface TransBgSelector {

    void openTransBgSelector(Activity activity, int requestCode);
}
