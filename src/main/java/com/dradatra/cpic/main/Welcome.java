/*
 * Splash screen: it goes fullscreen, initialises App with the application, reads the stored user
 * record and publishes the first-login flag in ShareData.isFirstLogin. Three seconds later it
 * opens Guide on a first login or Main otherwise, then finishes itself.
 */
package com.dradatra.cpic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.SQLTools;

// 欢迎界面
public class Welcome extends Activity {

	private SQLTools mSqlTools;

	private boolean isFirstLogin;

	private boolean isVIP;

	private Bundle bUserInfo;

	private Bundle bSysytemInfo;

	private String PhoneNum = null;

	private String RegNum = null;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, because requestWindowFeature
		// must come before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hcxw_main_welcome);

		App.initAppInstance(getApplication());

		mSqlTools = new SQLTools(this);

		readUserInfo();

		// 实例化1个 Handler 对象
		// 用来控制3秒钟后Runnable对象的run()方法
		Handler mHandler = new Handler();

		// The Handler is created on the UI thread in onCreate, so the delayed Runnable runs on
		// that thread. readUserInfo has already set isFirstLogin by the time it fires.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The user left the splash (BACK): open nothing.
				if (isFinishing()) {
					return;
				}

				// 第一次登录跳转到引导界面，否则直接跳转到主界面
				if (isFirstLogin) {
					intent = new Intent(Welcome.this, Guide.class);
				} else {
					intent = new Intent(Welcome.this, Main.class);
				}
				startActivity(intent);
				finish();
			}
		}, 3000);

	}

	// 读取用户信息
	private void readUserInfo() {
		bUserInfo = mSqlTools.readUserInfo();
		isFirstLogin = bUserInfo.getBoolean("IsFirstLogin");
		ShareData.isFirstLogin = isFirstLogin;
		isVIP = bUserInfo.getBoolean("IsVIP");
		PhoneNum = bUserInfo.getString("PhoneNum");
		RegNum = bUserInfo.getString("RegNum");

	}

}
