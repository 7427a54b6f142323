package com.dradatra.cpic.listener;

public interface IRcvResultListener {
	public void beforeThread();

	public void afterThread(String TAG);

	public void afterThread(String TAG, int resultCode,String keyword);
}
