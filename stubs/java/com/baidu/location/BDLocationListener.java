/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK cannot be had here): receives each
 * fix LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
