/*
 * A bound and started service. On each start command it reads options from the intent extras,
 * optionally starts periodic Baidu location updates, starts the App worker thread and launches a
 * StreamServer with the phone number, registration number and VIP flag. onDestroy stops the
 * location client and the stream server. Binding returns a binder through which a client can reach
 * this Service instance.
 */
package com.dradatra.cpic.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.LocationClientOption;
import com.dradatra.androidcamera.StreamServer;
import com.dradatra.cpic.location.BaiduLocation;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.util.WorkerThread;

public class NetService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	public static double m_lo=0,m_la=0;
	
	/**
	 * 1000 * 60 * 5 = 300000 ms, so location is scanned every five minutes.
	 */
	private static final int RefreshTime = 1000 * 60*5;
	private BaiduLocation mBaiduLocation = null;

	private WorkerThread work = null;

	private NetService mService;
	private NetServiceBinder mBinder;
	private boolean isOpenLocation,isSavePhoto,isVIP;
	private String phoneNum,regNum;
	@Override
	public void onCreate() {
		mService = this;
		// The binder is built in onCreate, which the system runs before onBind, so every bind
		// returns this same binder.
		mBinder = new NetServiceBinder(mService);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips every step below.
		if(intent!=null)
		{
			isOpenLocation = intent.getExtras().getBoolean("isOpenLocation");
			isSavePhoto = intent.getExtras().getBoolean("isSavePhotos");
			phoneNum = intent.getExtras().getString("phoneNum");
			regNum = intent.getExtras().getString("regNum");
			isVIP = intent.getExtras().getBoolean("isVIP");
			
			if(isOpenLocation)
			{
				LocationClientOption bLocationOption = new LocationClientOption();
				bLocationOption.setScanSpan(RefreshTime);
				bLocationOption.setCoorType("");
				mBaiduLocation = new BaiduLocation(mService.getApplicationContext(), bLocationOption);
				//开启定位服务
				mBaiduLocation.start();
			}
			
			//开启工作线程
			App app = App.getAppInstance();
			app.startWorkThread(isSavePhoto);
			streamServer = new StreamServer();
			streamServer.start(mService, phoneNum, regNum, isVIP);
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// repeat this start.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		if(work!=null)
			work.stop();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if(mBaiduLocation!=null)
			mBaiduLocation.stop();
		streamServer.stop();
	}

	private StreamServer streamServer;
	private WorkerThread mWorkerThread;

	public interface IService {
		public Service getService(); 
	}

	/**
	 * Implements IService, so a client holding the IBinder from onBind can cast it and call
	 * getService to reach this service.
	 */
	class NetServiceBinder extends Binder implements IService {
		private Service mSve;

		public NetServiceBinder(Service s) {
			mSve = s;
		}

		@Override
		public Service getService() {
			return mSve;
		}

	}

}
