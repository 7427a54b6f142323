/*
 * Process-wide application object: onCreate stores the one instance that getInstance returns to
 * other code, then loads or creates the per-install UUID in Contants before any activity starts.
 * The static flags and logFileName are shared, writable state. logFileName is computed once when
 * the class loads, so a process that runs past midnight keeps the earlier day's name.
 * getDatabaseImpl makes sure the cache table exists on every call, then returns the DatabaseImpl
 * instance.
 */
package com.calnolor.cpicmobilelife;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.BMapManager;
import com.calnolor.cpicmobilelife.cs.database.DatabaseImpl;
import com.calnolor.cpicmobilelife.utils.Contants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CPICPApplication extends Application {
	/** 由推送消息设置：下次启动直接进入主页面 */
	public static boolean isComePush = false;

	/** 开发环境为 true，不在存储卡上写日志 */
	public static boolean isProDevFlag = false;

	/** 存储卡上的日志文件名，每天一个 */
	public static String logFileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";

	private static CPICPApplication instance = null;

	/** 百度地图管理器，定位时创建，定位结束后置空 */
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run from here on can use getInstance; until the platform calls
		// onCreate it returns null.
		instance = this;
		// 本机应用标识：首次启动时生成并保存
		SharedPreferences sp = getSharedPreferences("uuid", MODE_PRIVATE);
		// A null default marks the first launch; later launches reuse the stored value, so the
		// identifier stays the same for this install.
		Contants.UUID = sp.getString("uuid", null);
		if (Contants.UUID == null) {
			Contants.UUID = java.util.UUID.randomUUID().toString();
			// commit writes synchronously, so the new identifier is on disk before onCreate
			// returns.
			sp.edit().putString("uuid", Contants.UUID).commit();
		}
	}

	public static CPICPApplication getInstance() {
		return instance;
	}

	/**
	 * WebView 缓存库（webviewCache.db 表 cache）的访问对象；表不存在时按 DatabaseImpl 用到的列建表
	 */
	public DatabaseImpl getDatabaseImpl() {
		// The database is opened only to run CREATE TABLE IF NOT EXISTS, which does nothing when
		// the table already exists, so repeated calls change nothing.
		SQLiteDatabase db = openOrCreateDatabase(DatabaseImpl.DATABASENAME, MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DatabaseImpl.TABLE + " (" + DatabaseImpl.ID
				+ " INTEGER PRIMARY KEY, " + DatabaseImpl.URL + " TEXT, " + DatabaseImpl.FILEPATH
				+ " TEXT, " + DatabaseImpl.LASTMODIFY + " TEXT, " + DatabaseImpl.ETAG + " TEXT, "
				+ DatabaseImpl.EXPIRES + " INTEGER, " + DatabaseImpl.MIMETYPE + " TEXT, "
				+ DatabaseImpl.HTTPSTATUS + " INTEGER, " + DatabaseImpl.CONTENTLENGTH + " INTEGER)");
		db.close();
		return DatabaseImpl.getInstance(this);
	}
}
