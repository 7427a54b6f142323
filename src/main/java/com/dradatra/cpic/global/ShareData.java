/*
 * Holds process-wide mutable flags, message codes, log tags and server address strings that are
 * read across the app. The Build values and the photo folder path are computed once, when the
 * class loads. The address fields start as null, and nothing in this class assigns them.
 */
package com.dradatra.cpic.global;

import android.os.Build;
import android.os.Environment;

public class ShareData {
	//全局变量存储
	public static boolean IsVIP = false;

	//发送的ACTION BUTTON
	public static final String CAMERA_MAIN_ACTION = "com.dradatra.cameramain.update";
	
	//0 - connected failed
	public static final int CONNECTED_FAILED = 0;
	
	//1 - upload pic failed
	public static final int UPLOAD_PIC_FAILED = 1;

	//2 - upload failed
	public static final int UPLOAD_FAILER = 2;
	
	//3 - receive takephoto code
	public static final int RECEIVE_TAKEPHOTO = 3;

	//4 - regist success
	public static final int RECEIVE_REGIST_SUCCESS = 4;
	
	//0 - receive caseid 
	public static final int RECEIVE_CASEID = 0;
	
	/**
	 * Shares the value 1 with UPLOAD_PIC_FAILED, just as RECEIVE_CASEID shares 0 with
	 * CONNECTED_FAILED, so a receiver must know which group a code comes from.
	 */
	public static final int FAIL_REGIST = 1;
	
	// Log相关TAG
	public static String TAG = "dradatra";
	public static String TAG_NETWORK = "dradatra_network";
	public static String TAG_LOGIN = "dradatra_login";
	public static String TAG_DATABASE = "dradatra_database";

	// 系统版本
	public static int SysVersion = Build.VERSION.SDK_INT;

	// 手机型号
	public static String MOBILE_STYLE = Build.MODEL;

	// fps -- 预览默认 FPS
	public static final int fps = 15;

	// 图片路径
	public static final String SD_PHOTO_URL = Environment
			.getExternalStorageDirectory() + "/taipingyang/";

	// 服务器IP地址
	public static String SERVERIP;
	
	// 向服务器发送图片地址
	public static String UPLOAD_PIC;

	// 发送判断IMEI号接口
	public static String CHECK_REQUEST_ADDRESS;

	//向服务器发送注册码的地址
	public static String GET_REGIST_NUMMBER;
	
	//向服务器发送constuction评价地址
	public static String requestAddress;
	
	//向服务器发送评价结果地址
	public static String ratingAdress;
	
	//向服务器发送案件结束地址
	public static String caseResultAdress;
	
	//找服务器请求回收怎么弄的接口
	public static String GET_HESUNYUAN_STATUS_ADDRESS;
	
	//上传手机连接 + WiFi连接
	public static String SEND_CONNECTED_STATUS;
	
	//判断是否是第一次登陆
	public static boolean isFirstLogin = false;
	
	//判断camera的状态
	public static boolean ispause = false;
}
