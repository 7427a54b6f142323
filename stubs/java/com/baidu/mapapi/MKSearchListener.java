// Stand-in for the Baidu map SDK's MKSearchListener: the answers of MKSearch.
package com.baidu.mapapi;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int iError);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

    void onGetPoiResult(MKPoiResult result, int type, int iError);

    void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
