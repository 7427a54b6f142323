/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK cannot be had here): one fix as
 * LocationClient builds it from an Android Location.
 */
package com.baidu.location;

public class BDLocation {

	/** a fix from the GPS provider */
	public static final int TypeGpsLocation = 61;
	/** a fix from the network provider */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private String time;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** time of the fix, yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
