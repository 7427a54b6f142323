/*
 * Mirrors connectivity broadcasts into the App singleton through setNetworkStatus. It reports true
 * when an active network is available and false otherwise. A flag on this receiver object means
 * only the change to available is acted on, and that change also re-arms a delayed Handler task.
 */
package com.dradatra.cpic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;

public class NetWorkWatcher extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName();
	private NetworkInfo info;

	private ConnectivityManager connectivityManager;
	private boolean networkIsAvailable = false;
	private int changeTime = 10000;//在网络状态改变十秒后执行操作

	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.d(ShareData.TAG_NETWORK, "");
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				// Repeated available broadcasts do nothing while the flag is true.
				if(networkIsAvailable == false) {
					String name = info.getTypeName();
					Log.d(ShareData.TAG_NETWORK,""+name);
					// Removing the callback first keeps a single pending run, so a second change
					// within the 10 s restarts the wait.
					mHandler.removeCallbacks(mRunnable);
					mHandler.postDelayed(mRunnable, changeTime);
					//更新网络状态变量
					networkIsAvailable = true;	
					App app = App.getAppInstance();
					app.setNetworkStatus(true);
				}
			} else {
				Log.d(ShareData.TAG_NETWORK, "");
				//更新网络状态变量
				networkIsAvailable = false;
				App app = App.getAppInstance();
				app.setNetworkStatus(false);
			}

		}
	}
}
