/*
 * Holds the location-service permission name as a string constant.
 */
package com.dradatra.cpic;

/**
 * 百度定位服务权限
 */
public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
