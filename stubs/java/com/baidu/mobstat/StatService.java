/*
 * Stand-in for the Baidu Mobstat statistics SDK's StatService: keeps the channel and the time each
 * page was resumed, and logs the page durations (with debug on) and uncaught exceptions (with the
 * exception log switched on) to the Android log instead of reporting them.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class StatService {
	public static final int EXCEPTION_LOG = 1;
	private static final String TAG = "StatService";
	private static String channel;
	private static boolean debug;
	private static final HashMap<String, Long> resumed = new HashMap<String, Long>();

	public static void setAppChannel(Context context, String appChannel, boolean autoActivation) {
		channel = appChannel;
		if (debug) {
			Log.d(TAG, "channel " + channel + (autoActivation ? ", activation reported" : ""));
		}
	}

	public static synchronized void setOn(Context context, int flags) {
		if ((flags & EXCEPTION_LOG) != 0) {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			if (previous != null && previous.getClass().getName().startsWith(StatService.class.getName())) {
				return;
			}
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					Log.e(TAG, "crash in " + t.getName() + " (channel " + channel + ")", e);
					if (previous != null) {
						previous.uncaughtException(t, e);
					}
				}
			});
		}
	}

	public static void setDebugOn(boolean on) {
		debug = on;
	}

	public static synchronized void onResume(Context context) {
		resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		Long start = resumed.remove(context.getClass().getName());
		if (start != null && debug) {
			Log.d(TAG, context.getClass().getName() + " shown for "
					+ (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
