// Stand-in for the Baidu map SDK's Projection: turns map points into screen pixels of a MapView and back.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
