// Stand-in for the Baidu map SDK's MKAddrInfo: one geocode answer, the point and its address.
package com.baidu.mapapi;

public class MKAddrInfo {
    public GeoPoint geoPt;
    public String strAddr;
}
