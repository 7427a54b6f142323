/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK cannot be had here): hands on to
 * Android's LocationManager. start() asks every enabled provider for updates at the option's scan
 * span and passes each fix, as a BDLocation, to the registered listeners on the main looper; stop()
 * ends the updates. Coordinates stay as Android gives them (WGS84).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bd = new BDLocation();
			bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
			// The option's coordinate type is never read here, while the SDK converts each fix to
			// the type set with setCoorType.
			bd.setLatitude(location.getLatitude());
			bd.setLongitude(location.getLongitude());
			bd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(bd);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			// A scan span of 0 or less asks for continuous updates as fast as the provider gives
			// them, whereas the SDK takes a span under 1000 ms as a request for a single fix.
			lm.requestLocationUpdates(provider, Math.max(option.getScanSpan(), 0), 0f, androidListener,
					Looper.getMainLooper());
		}
		started = true;
	}

	public void stop() {
		if (!started) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(androidListener);
		started = false;
	}
}
