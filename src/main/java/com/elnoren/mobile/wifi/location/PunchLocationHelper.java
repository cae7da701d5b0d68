/*
 * Keeps one process-wide helper around LocationManager2 and passes its location fixes and failures
 * to the PunchLocationCallback set beforehand. setCallback must come before startLocating: the
 * listener built there holds the callback of that moment, so a later setCallback only takes effect
 * at the next start.
 */
package com.elnoren.mobile.wifi.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.sign.location.LocationManager2;

/**
 * Locates the device for a punch and reports fixes to one callback; locating stops after a fix
 * when the callback asks for it.
 */
public class PunchLocationHelper {

    /**
     * Implemented by the punch screen; shouldStopLocating supplies the answer the listener gives
     * to isSingleShot.
     */
    public interface PunchLocationCallback {
        boolean shouldStopLocating();

        void onLocation(BDLocation location);

        void onLocationError(BDLocation error);
    }

    private static PunchLocationHelper instance;

    private final LocationManager2 locationManager;
    private PunchLocationCallback callback;

    private PunchLocationHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to an Activity passed
        // in.
        locationManager = LocationManager2.getInstance(context.getApplicationContext());
    }

    public static synchronized PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PunchLocationHelper(context);
        }
        return instance;
    }

    public void setCallback(PunchLocationCallback callback) {
        this.callback = callback;
    }

    public void startLocating() {
        // Captured once. With a null callback, every event is ignored and isSingleShot answers
        // true.
        final PunchLocationCallback current = callback;
        locationManager.setLocationListener(new LocationManager2.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (current != null) {
                    current.onLocation(location);
                }
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                if (current != null) {
                    current.onLocationError(location);
                }
            }

            @Override
            public boolean isSingleShot() {
                return current == null || current.shouldStopLocating();
            }
        });
        locationManager.startLocation();
    }

    /**
     * Only stops the manager; the callback stays set for the next startLocating.
     */
    public void stopLocating() {
        locationManager.stopLocation();
    }
}
