/*
 * Process-wide singleton that checks for the app with package WX_PACKAGE and launches it.
 * getInstance replaces the stored context on every call, so both checks use the context passed
 * most recently.
 */
package com.calnolor.cpicmobilelife.third.wx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 说明：微信，检查是否安装并打开
 * 
 */
public class WxEng {

	/** 微信的包名 */
	public static final String WX_PACKAGE = "com.tencent.mm";

	private static WxEng wxEng = null;
	private Context context;

	private WxEng() {
	}

	public static synchronized WxEng getInstance(Context context) {
		if (wxEng == null) {
			wxEng = new WxEng();
		}
		wxEng.context = context;
		return wxEng;
	}

	public boolean isWXAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception is the not-installed answer.
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean openWx() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				WX_PACKAGE);
		// null when the package is missing or has no launchable activity.
		if (intent == null) {
			return false;
		}
		// NEW_TASK lets startActivity work from a non-Activity context, because getInstance
		// accepts any Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
