// Stand-in for the Baidu map SDK's Overlay: something a MapView draws over the map and offers taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap at this point was handled. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
