/*
 * Receives Baidu search callbacks, but only the address-lookup result is handled; the route and
 * point-of-interest callbacks are empty. On a non-zero error code it shows a "no result" toast. On
 * success with a non-null result and map view, it stores the found point in MapLocationActivity's
 * shared static for reuse. It then adds a one-item MapOverItemT overlay, using the returned
 * address as both title and snippet, and animates the map to the point. The context must supply
 * resources, since it is used for the marker drawable, the overlay and the toast.
 */
package com.calnolor.cpicmobilelife.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MapSearchListener implements MKSearchListener {
    private static final MyLogger logger = MyLogger.getLogger();
    private Context cxt;

    private MapView mapView;
    /**
     * Last point found by a successful address lookup.
     */
    private GeoPoint point = null;
    private String address;

    public MapSearchListener(Context context, MapView mapView) {
        this.cxt = context;
        this.mapView = mapView;
    }

    @Override
    public void onGetAddrResult(MKAddrInfo res, int error) {
        // 错误号可参考MKEvent中的定义

        if (error != 0) {

            Toast.makeText(cxt, R.string.location_search_no_result, Toast.LENGTH_LONG).show();
        } else {

            if (res != null && mapView != null) {
                point = res.geoPt;
                // Lets a later MapLocationActivity launched with the same address centre on it
                // without searching again.
                MapLocationActivity.setAddressPoint(point);
                // The point is held in microdegrees, so dividing by 1e6 restores degrees for the
                // log.
                logger.d("纬度：" + res.geoPt.getLatitudeE6() / 1e6 + " 经度："
                        + res.geoPt.getLongitudeE6() / 1e6);

                Drawable marker = cxt.getResources().getDrawable(R.drawable.icon_marka_m);
                marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
                        .getIntrinsicHeight());
                List<OverlayItem> items = new ArrayList<OverlayItem>();
                // The address fills both title and snippet, so tapping the marker shows it in a
                // toast.
                OverlayItem item = new OverlayItem(point, res.strAddr,
                        res.strAddr);
                items.add(item);
                mapView.getOverlays().add(
                        new MapOverItemT(marker, cxt, items));
                mapView.getController().animateTo(point);
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

    }

    @Override
    public void onGetPoiResult(MKPoiResult result, int type, int iError) {

    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

    }

}
