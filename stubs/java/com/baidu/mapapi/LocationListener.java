// Stand-in for the Baidu map SDK's LocationListener: receives the fixes MKLocationManager hands on.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
