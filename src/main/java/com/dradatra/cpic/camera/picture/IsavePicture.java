package com.dradatra.cpic.camera.picture;

/**
 * 拍照后的事件
 */
public interface IsavePicture {

	/**
	 * SavePictureThread calls these three methods in order, on its own thread.
	 */
	public void onPreSavePicture();//处理图片

	public void onSavePicture();//保存图片

	public void onPostSavePicture();//通知Handler
}
