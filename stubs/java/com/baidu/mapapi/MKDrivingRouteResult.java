// Stand-in for the Baidu map SDK's MKDrivingRouteResult: named by MKSearchListener only; this stand-in never searches for it.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
