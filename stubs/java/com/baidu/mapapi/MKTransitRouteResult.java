// Stand-in for the Baidu map SDK's MKTransitRouteResult: named by MKSearchListener only; this stand-in never searches for it.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
