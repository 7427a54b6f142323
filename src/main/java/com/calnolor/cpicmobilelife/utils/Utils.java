/*
 * Static helpers with no state of their own: page statistics through AppMeasurement, version and
 * installed-package lookups, external-storage and phone-number checks, and parsing of HTTP dates
 * for the WebView cache. getClientVersion and checkToolExist reach the package manager through
 * CPICPApplication.getInstance, so the Application's onCreate must have run first.
 */
package com.calnolor.cpicmobilelife.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.calnolor.cpicmobilelife.CPICPApplication;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.omniture.AppMeasurement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * 创建页面统计（Omniture）对象，报表账号为应用包名
	 */
	public static AppMeasurement initAppMeasurement(Application app) {
		AppMeasurement measurement = new AppMeasurement(app);
		// The package name doubles as the report account, so every build with this package reports
		// to the same account.
		measurement.account = app.getPackageName();
		return measurement;
	}

	/**
	 * 客户端版本号（versionName），如 "2.1"
	 */
	public static String getClientVersion() {
		CPICPApplication app = CPICPApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
			// An empty string stands for an unknown version when the package lookup fails.
			return "";
		}
	}

	/**
	 * 按钮点击统计
	 */
	public static void buttonClick(AppMeasurement measurement, String name) {
		measurement.trackLink(null, "o", name);
	}

	/**
	 * 存储卡已挂载且下载目录可写时才能下载安装包
	 */
	public static boolean canUpdateApk() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Contants.UPK_DOWNLOAD_PATH);
		// mkdirs runs only when the path is not already a directory. A path held by a plain file
		// fails both checks, so the answer is false.
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	/**
	 * 把 WebView 缓存的 lastmodify（HTTP 日期，如 "Tue, 01 Jan 2013 00:00:00 GMT"）转成毫秒；无法解析时为 0
	 */
	public static long getSeverDate(String date) {
		// Locale.US lets English day and month names parse on devices set to another language.
		// Example: "Tue, 01 Jan 2013 00:00:00 GMT" gives 1356998400000. A null or malformed string
		// throws inside the try and yields 0.
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return f.parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 指定包名的第三方应用是否已安装
	 */
	public static boolean checkToolExist(String packageName) {
		try {
			CPICPApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			// Reaching here means the package manager knows the package; a missing one throws
			// NameNotFoundException, which gives false.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 本机号码（SIM 卡上记录的号码，可能为空）
	 */
	public static String getPhoneNumber(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
}
