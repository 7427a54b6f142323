/*
 * Process-wide singleton that keeps the Application, one worker thread, and network and camera
 * status values that callers set and read back. initAppInstance is the path that supplies the
 * Application; getAppInstance alone builds an instance with no context.
 */
package com.dradatra.cpic.main;

import android.app.Application;

import com.dradatra.cpic.util.SIMInfo;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.util.WorkerThread;

public class App {

	private Application context;
	private static App app;
	private static boolean isNew = true;
	private WorkerThread mWorkerThread;
	private boolean networkIsAvailable = true;// 向服务器发送请求网络通断的标记
	private int status = -1;

	private App() {
		isNew = false;
	}

	private App(Application applicationContext) {
		context = applicationContext;
		// 初始化发送IP
		initIPaddress();
	}

	public static App initAppInstance(Application applicationContext) {
		if (app == null) {
			app = new App(applicationContext);
		}
		// Once the no-argument constructor has run, isNew stays false, so this branch replaces the
		// shared instance on every later call with one that holds the Application.
		if (!isNew) {
			app = null;
			app = new App(applicationContext);
		}

		return app;
	}

	public static App getAppInstance() {
		if (app == null) {
			app = new App();
		}
		return app;
	}

	public void initIPaddress() {
		SIMInfo mSimInfo = new SIMInfo(context);
		mSimInfo.getProvidersName();
	}

	public void resetIPaddress(String ip) {
		ShareUtils.setRequestAddress(ip);
	}

	public void startWorkThread(boolean isSavePhoto) {

		// The worker is created once, so isSavePhoto only matters on the first call.
		if (mWorkerThread == null)
			mWorkerThread = new WorkerThread(context, isSavePhoto);

		mWorkerThread.start();

	}

	public void stopWorkThread(boolean isSavePhoto) {

		mWorkerThread.stop();

	}

	public void setNetworkStatus(boolean isOk) {
		this.networkIsAvailable = isOk;
	}

	public boolean getNetWorkStatus() {
		return this.networkIsAvailable;
	}

	// 设置摄像头当前状态
	public void setCurrentCameraStatus(int status) {
		this.status = status;
	}

	// 获得摄像头当前状态
	public int getCurrentCameraStatus() {
		return this.status;
	}
}
