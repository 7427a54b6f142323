// Stand-in for the Baidu map SDK's BMapManager: the map engine of an application. Locations come from
// Android's LocationManager; start() reports a missing network to the MKGeneralListener.
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

public class BMapManager {
    /** Error code given to onGetNetworkState when there is no network. */
    static final int ERROR_NETWORK_CONNECT = 2;

    final Application app;
    private MKGeneralListener generalListener;
    private MKLocationManager locationManager;

    public BMapManager(Application app) {
        this.app = app;
    }

    public boolean init(String key, MKGeneralListener listener) {
        // The key is ignored and onGetPermissionState is never called, unlike the SDK, which
        // checks the key and reports a failed check there.
        generalListener = listener;
        if (locationManager == null) {
            locationManager = new MKLocationManager(app);
        }
        return true;
    }

    public boolean start() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (generalListener != null && cm != null && cm.getActiveNetwork() == null) {
            generalListener.onGetNetworkState(ERROR_NETWORK_CONNECT);
        }
        return true;
    }

    /** Stops the engine: no more fixes reach the listeners. */
    public boolean stop() {
        if (locationManager != null) {
            locationManager.removeAll();
        }
        return true;
    }

    public void destroy() {
        stop();
        locationManager = null;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
