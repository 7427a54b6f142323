// Stand-in for the Baidu map SDK's MapView: a plain map (background and tile grid, no map data) in Web
// Mercator pixels around a centre and zoom level, that draws its overlays, offers them taps and can show
// zoom buttons.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no map data, unlike the SDK's MapView, which draws Baidu's map tiles: this view paints
 * only a background and a Web Mercator tile grid around its centre, with the overlays drawn on
 * top.
 */
public class MapView extends FrameLayout {
    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 18;
    private static final int TILE = 256;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 12;
    private boolean traffic;
    private ZoomControls zoomControls;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setTraffic(boolean on) {
        traffic = on;
        invalidate();
    }

    public boolean isTraffic() {
        return traffic;
    }

    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setZoom(zoomLevel + 1);
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setZoom(zoomLevel - 1);
                }
            });
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
        } else if (!on && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        // Tile borders, so that moving and zooming show on the plain map.
        paint.setColor(0xffd8d4cc);
        double left = worldX(center) - getWidth() / 2.0;
        double top = worldY(center) - getHeight() / 2.0;
        for (double x = TILE - mod(left, TILE); x < getWidth(); x += TILE) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        for (double y = TILE - mod(top, TILE); y < getHeight(); y += TILE) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
        if (traffic) {
            // Traffic appears only as a text label here, not as the SDK's traffic layer on the
            // map.
            paint.setColor(0xff1a8a2a);
            canvas.drawText("Traffic", 8, 8 - paint.ascent(), paint);
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    /** A tap (a touch that does not move) goes to the overlays, topmost first, until one takes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A drag never pans the map here, unlike the SDK's MapView; only a touch that ends
            // within the touch slop of where it began counts, as a tap.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
                List<Overlay> current = new ArrayList<Overlay>(overlays);
                for (int i = current.size() - 1; i >= 0; i--) {
                    if (current.get(i).onTap(tapped, this)) {
                        break;
                    }
                }
                invalidate();
            }
        }
        return true;
    }

    private static double mod(double a, double m) {
        return ((a % m) + m) % m;
    }

    private double worldSize() {
        return TILE * Math.pow(2, zoomLevel);
    }

    private double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
            out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double wx = x - getWidth() / 2.0 + worldX(center);
            double wy = y - getHeight() / 2.0 + worldY(center);
            double lng = wx / worldSize() * 360 - 180;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
        }
    }
}
