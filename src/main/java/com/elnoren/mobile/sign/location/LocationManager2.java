/*
 * Wraps the platform LocationManager as an app-wide singleton that hands each location to one
 * listener as a BDLocation carrying only latitude and longitude. A caller sets the listener and
 * then calls startLocation, which subscribes one shared system listener to every enabled provider
 * on the main looper. Each update goes through deliver, and stopLocation unsubscribes. The started
 * flag records that updates were requested, so removal is only attempted after a successful start.
 * A missing service, no enabled provider or a denied permission reaches the listener's
 * onLocationFailed with null.
 */
package com.elnoren.mobile.sign.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.List;

/**
 * Locates the device through the system location service and reports fixes as
 * {@link BDLocation}s to one listener; a single-shot listener gets one fix, then locating stops.
 */
public class LocationManager2 {

    public interface LocationListener {
        void onReceiveLocation(BDLocation location);

        void onLocationFailed(BDLocation location);

        /** True when locating stops after the first fix. */
        boolean isSingleShot();
    }

    private static LocationManager2 instance;

    private final Context context;
    private LocationListener listener;
    private boolean started;

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationManager2(Context context) {
        // The application context is kept because the singleton outlives whichever screen first
        // asks for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager2(context);
        }
        return instance;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating; without a usable provider or the permission the listener hears a failure. */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            fail();
            return;
        }
        try {
            // getProviders(true) lists only enabled providers, so an empty list means nothing can
            // report a position, and the listener hears a failure.
            List<String> providers = manager.getProviders(true);
            if (providers == null || providers.isEmpty()) {
                fail();
                return;
            }
            for (String provider : providers) {
                // Each provider reports at most every 1000 ms with no minimum distance. All
                // providers share systemListener, so updates from every provider arrive through
                // deliver on the main thread.
                manager.requestLocationUpdates(provider, 1000L, 0f, systemListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            fail();
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && started) {
            manager.removeUpdates(systemListener);
        }
        started = false;
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        // Without a listener the update is dropped, but locating keeps running.
        LocationListener current = listener;
        if (current == null) {
            return;
        }
        if (current.isSingleShot()) {
            // Updates are removed before the callback runs, so a single-shot listener gets this
            // one location, and it may call startLocation again from inside its callback.
            stopLocation();
        }
        current.onReceiveLocation(bdLocation);
    }

    private void fail() {
        if (listener != null) {
            // The failure carries null, never a partial location.
            listener.onLocationFailed(null);
        }
    }
}
