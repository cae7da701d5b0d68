/*
 * Forwards package added and removed broadcasts for one fixed package name to a listener, passing
 * true for an addition and false otherwise.
 */
package com.brinofen.b2c.api.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    private InstallReceiverListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean installState = false;
        // Any action other than PACKAGE_ADDED leaves installState false.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            installState = true;
        } else {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                installState = false;
            }
        }

        String packageName = intent.getDataString();
        if (packageName != null && packageName.length() != 0) {
            // The data string has the form "package:<name>"; substring(8) skips those 8 characters
            // before the case-insensitive comparison.
            if (packageName.startsWith("package") && packageName.substring(8).equalsIgnoreCase("com.brinofen.ipos2")) {
                if (listener != null) {
                    listener.notifyInstallState(installState);
                }
            }                      
        }
    }
    
    /**
     * Until this is set, matching broadcasts are ignored.
     */
    public void setIPOSUtilsListener(InstallReceiverListener listener){
        this.listener = listener;
    }
}
