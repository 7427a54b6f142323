// Stand-in for the Baidu map SDK's MyLocationOverlay: marks the device's last known location (from
// Android's LocationManager) with a dot.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
    private final LocationManager locationManager;
    private boolean myLocationEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLocationOverlay(Context context, MapView mapView) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        paint.setColor(0xff2070e0);
    }

    public boolean enableMyLocation() {
        myLocationEnabled = true;
        return true;
    }

    /** There is no compass on this plain map: returns false, as when the device has none. */
    public boolean enableCompass() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!myLocationEnabled) {
            return;
        }
        Location last = null;
        try {
            last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission there is no location to mark.
        }
        if (last != null) {
            Point p = mapView.getProjection().toPixels(new GeoPoint((int) (last.getLatitude() * 1E6),
                    (int) (last.getLongitude() * 1E6)), null);
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }
}
