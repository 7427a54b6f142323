// Stand-in for the Baidu map SDK's OverlayItem: a point with a title, a snippet and its own marker.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    Drawable getMarker() {
        return marker;
    }
}
