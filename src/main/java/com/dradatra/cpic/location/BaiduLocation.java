package com.dradatra.cpic.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：按给定的选项定时定位，每次定位结果更新LOCATION_SUCCESS和currentLocation，拍照水印读取它们
 */
public class BaiduLocation {

	/**
	 * 最近一次定位是否成功
	 */
	public static boolean LOCATION_SUCCESS = false;

	/**
	 * 最近一次成功的定位结果
	 */
	public static BDLocation currentLocation;

	private LocationClient mLocationClient;

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int type = location.getLocType();
			LOCATION_SUCCESS = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation;
			if (LOCATION_SUCCESS) {
				currentLocation = location;
			}
		}
	};

	public BaiduLocation(Context context, LocationClientOption option) {
		mLocationClient = new LocationClient(context);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mListener);
	}

	/**
	 * 开启定位
	 */
	public void start() {
		mLocationClient.start();
	}

	/**
	 * 关闭定位
	 */
	public void stop() {
		mLocationClient.stop();
	}
}
