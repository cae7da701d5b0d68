/*
 * Keeps the screen from sleeping while the page asks for it. Each request reads forbiddenFlag,
 * swaps in a fresh non-reference-counted wake lock, and acquires it only when the flag is 1.
 * onStop releases any held lock and onResume acquires it again while the flag is still 1, so
 * leaving the screen drops the lock and returning restores it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_LOCK")
public class ScreenLockProtocol extends BaseJsProtocol {
    private PowerManager.WakeLock wakeLock;
    /**
     * 1 keeps the screen on; 0, the default, and any other value do not.
     */
    private int forbiddenFlag = 0;
    private String wakeLockTag = "ScreenLockJsExecutor";

    public ScreenLockProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        applyScreenLock(action);
    }

    private void applyScreenLock(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            forbiddenFlag = jObject.optInt("forbiddenFlag", 0);//禁止待机：1是

            PowerManager pManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            int levelAndFlags = 0x20000000 | 0x0000000A;
            // Each call makes a new lock, releasing the previous one first if it is held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pManager.newWakeLock(levelAndFlags, wakeLockTag);
            // one release must undo any number of acquires
            wakeLock.setReferenceCounted(false);

            // A flag of 0 still replaces the lock, leaving the previous one released and the new
            // one unacquired.
            if (forbiddenFlag == 1 && wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-acquires when the page comes back, since onStop released the lock.
        if (forbiddenFlag == 1 && wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onStop() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onStop();
    }

}
