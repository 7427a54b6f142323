/*
 * Worker thread that posts to its URL with Http_Manager.POST_LOGIN whatever the URL is, and calls
 * the listener's beforeThread and afterThread around the post on this thread.
 */
package com.dradatra.cpic.network;

import com.dradatra.cpic.listener.IRequestThreadListeners;
import com.dradatra.cpic.util.Http_Manager;

import java.net.UnknownHostException;

/**
 * @说明: 请求数据线程
 */
public class RequestThread extends Thread {

	/** 请求路径 */
	private String URL = "";

	/** 接口回调 */
	private IRequestThreadListeners mRequestListener;

	/**
	 * @说明:构造函数
	 */
	public RequestThread(String URL, IRequestThreadListeners mRequestListener) {
		this.URL = URL;
		this.mRequestListener = mRequestListener;
	}

	@Override
	public void run() {

		if (null != mRequestListener) {
			mRequestListener.beforeThread();
		}

		String strResult = null;
		Http_Manager http = new Http_Manager();
		try {
			// On an unknown host strResult stays null, and afterThread is still called with it.
			strResult = http.HttpPost(URL, Http_Manager.POST_LOGIN);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		if (null != mRequestListener) {
			mRequestListener.afterThread(strResult);
		}
	}

}
