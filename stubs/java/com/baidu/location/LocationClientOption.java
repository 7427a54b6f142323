/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK cannot be had here): holds the
 * fix interval and the coordinate type that LocationClient reads.
 */
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private String coorType;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}
}
