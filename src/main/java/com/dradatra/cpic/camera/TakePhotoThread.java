/*
 * Runs a photo listener's steps in order on its own thread: beforeTakePhoto, takePhoto, then
 * afterTakePhoto. It does nothing when the listener is null.
 */
package com.dradatra.cpic.camera;

import com.dradatra.cpic.listener.ITakePhotoListener;

public class TakePhotoThread extends Thread{

	/**
	 * 拍照流程监听
	 */
	private ITakePhotoListener takePhotoListener;
	
	public TakePhotoThread(ITakePhotoListener takePhotoListener) {
		this.takePhotoListener = takePhotoListener;
	}
	
	public void run() {
		if(null != takePhotoListener) {
			//拍照之前
			takePhotoListener.beforeTakePhoto();
			//拍照中
			takePhotoListener.takePhoto();
			//拍照后
			takePhotoListener.afterTakePhoto();
		}
	}
}
