/*
 * Stand-in for the Baidu Kirin update SDK's StatUpdateAgent. Its update source is what the run
 * gives as system properties: kirin.version (the version offered), kirin.appurl and kirin.note.
 * checkUpdate compares the app's versionName with the offered version off the UI thread and
 * answers the listener on the main thread.
 */
package com.baidu.kirin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class StatUpdateAgent {

	/** The SDK's test mode checks on every call; this stand-in always does. */
	public static void setTestMode() {
	}

	public static void checkUpdate(final Context context, boolean isSilence,
			final CheckUpdateListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final HashMap<String, String> map = new HashMap<String, String>();
				KirinCheckState state;
				try {
					String offered = System.getProperty("kirin.version");
					String installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
					if (offered != null && compare(offered, installed) > 0) {
						state = KirinCheckState.NEWER_VERSION_FOUND;
						map.put("updatetype", "0");
						map.put("note", System.getProperty("kirin.note", ""));
						map.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						map.put("appurl", System.getProperty("kirin.appurl", ""));
						map.put("appname", String.valueOf(context.getApplicationInfo().loadLabel(
								context.getPackageManager())));
						map.put("version", offered);
						map.put("buildid", "0");
						map.put("attach", "{\"ignoreable\":1}");
					} else {
						state = KirinCheckState.ALREADY_UP_TO_DATE;
					}
				} catch (Exception e) {
					state = KirinCheckState.ERROR_CHECK_VERSION;
				}
				final KirinCheckState answer = state;
				main.post(new Runnable() {
					public void run() {
						listener.checkUpdateResponse(answer, map);
					}
				});
			}
		}.start();
	}

	/** Compares dotted version numbers part by part ("2.10" is newer than "2.9"). */
	private static int compare(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
