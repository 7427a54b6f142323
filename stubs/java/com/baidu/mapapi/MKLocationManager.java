// Stand-in for the Baidu map SDK's MKLocationManager: hands location requests on to Android's
// LocationManager (GPS and network providers) and delivers the fixes on the main thread.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come straight from Android's GPS and network providers, asked for about once a second and
 * delivered on the main looper; registering a listener twice is ignored, and a missing location
 * permission gives no fixes and no error.
 */
public class MKLocationManager {
    private final LocationManager androidManager;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    MKLocationManager(Context context) {
        androidManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(final LocationListener listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        listeners.put(listener, forward);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (androidManager.getProvider(provider) != null) {
                    androidManager.requestLocationUpdates(provider, 1000, 0, forward, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Without the location permission no fix comes, as with the SDK's own engine.
            }
        }
    }

    public void removeUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            androidManager.removeUpdates(forward);
        }
    }

    void removeAll() {
        for (android.location.LocationListener forward : listeners.values()) {
            androidManager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
