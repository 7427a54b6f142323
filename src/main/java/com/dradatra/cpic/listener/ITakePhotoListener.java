/*
 * Hooks that a photo-taking flow calls to trigger a shot and to surround it.
 */
package com.dradatra.cpic.listener;

public interface ITakePhotoListener {

	void takePhoto();
	
	void beforeTakePhoto();
	
	void afterTakePhoto();
	
}
