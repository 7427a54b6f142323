/*
 * Stand-in for Omniture's AppMeasurement tracker: holds the page variables and, instead of sending
 * a beacon, writes each page view and link click to the Android log.
 */
package com.omniture;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {
	private static final String TAG = "AppMeasurement";
	public String account;
	public String pageName;
	public String channel;
	public String prop4;
	public String campaign;

	public AppMeasurement(Application application) {
	}

	public void track() {
		Log.i(TAG, "page view rsid=" + account + " pageName=" + pageName + " channel=" + channel
				+ " prop4=" + prop4 + " campaign=" + campaign);
	}

	/** linkType "o" is a custom link, such as a button. */
	public void trackLink(String linkURL, String linkType, String linkName) {
		Log.i(TAG, "link rsid=" + account + " type=" + linkType + " name=" + linkName
				+ (linkURL != null ? " url=" + linkURL : ""));
	}
}
