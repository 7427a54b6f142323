// Stand-in for the Baidu map SDK's ItemizedOverlay: draws a list of items with their markers and passes a
// tap on a marker to onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the bottom centre of the drawable sits on the point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    /** Reads the items from size() and createItem(int). */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** The item drawn at the given place in the drawing order. */
    protected int getIndexToDraw(int drawingOrder) {
        return drawingOrder;
    }

    protected boolean onTap(int index) {
        return true;
    }

    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
        return false;
    }

    /** An item's own marker is drawn with the bounds it was given, as the SDK does. */
    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker();
        if (marker == null) {
            return defaultMarker;
        }
        return marker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point p = new Point();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(getIndexToDraw(i));
            Drawable marker = markerOf(item);
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** The topmost item whose marker covers the tapped point gets the tap. */
    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point t = mapView.getProjection().toPixels(tapped, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            mapView.getProjection().toPixels(item.getPoint(), p);
            Rect r = new Rect(markerOf(item).getBounds());
            r.offset(p.x, p.y);
            if (r.contains(t.x, t.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
