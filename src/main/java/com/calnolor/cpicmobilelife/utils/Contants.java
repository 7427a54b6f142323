/*
 * Writable static fields shared across the app and set while it runs: the Application sets UUID at
 * start, and MainActivity sets the reqUrlArgs fields after a successful login. They start as empty
 * strings, not null, so readers see "" before anything is set.
 */
package com.calnolor.cpicmobilelife.utils;

import android.os.Environment;

/**
 * 全局常量与运行时参数
 */
public class Contants {
	/** 新版本安装包地址，版本检查返回的 clientUrl */
	public static String UPGRADE_URL = "";

	/** 安装包下载目录（外置存储卡），以 "/" 结尾 */
	public static String UPK_DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";

	/** 当前登录用户的信息，登录成功后设置，供页面读取 */
	public static String reqUrlArgsUserName = "";
	public static String reqUrlArgsPassword = "";
	public static String reqUrlArgsProvince = "";
	public static String reqUrlArgsCity = "";
	public static String reqUrlArgsMsisdn = "";

	/** 本机应用标识，随请求发给服务器；CPICPApplication 启动时设置 */
	public static String UUID = "";
}
