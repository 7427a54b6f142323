/*
 * Ties an activity's surface lifecycle to the camera. onResume opens the camera at once when a
 * surface exists, or else registers the activity as the surface callback; surfaceCreated opens it
 * once; onPause stops preview and closes the driver. Opening creates a CaptureActivityHandler, and
 * takePicture plays a shutter sound and then sends that handler the take-photo message. A failed
 * open shows a dialog whose button and cancel both go to FinishListener.
 */
package com.dradatra.cpic.camera.config;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradatra.androidcamera.NetEncoder;
import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.camera.CaptureActivityHandler;
import com.dradatra.cpic.camera.FinishListener;
import com.dradatra.cpic.camera.picture.PictureManager;
import com.calnolor.cpicmobilelife.R;

import java.io.IOException;

public class CameraHelper {

	// 是否已有surface
	private boolean hasSurface;

	/** 拍照消息 */
	private final int MESSAGE_TAKE_PIC = 3;

	private CaptureActivityHandler handler;
	private CameraManager cameraManager;
	private PictureManager pictureManager;
	private CameraMain context;
	private Bundle mBundle;

	public CameraHelper(CameraMain context, Bundle bundle,NetEncoder mEncoder) {
		this.context = context;
		hasSurface = false;

		this.mBundle = bundle;
		cameraManager = new CameraManager(context
				.getApplication(), mEncoder );
		pictureManager = new PictureManager(context
				.getApplication(), mBundle);
	}

	/**
	 * 在Activity的onResume中，要返回surfaceview，如果没有surface,那么再进行添加
	 * 
	 * @param surfaceHolder
	 */
	public void onResume(SurfaceHolder surfaceHolder) {

		if (hasSurface) {
			// activity's surface is already created, so init the camera
			initCamera(surfaceHolder);
		} else {
			// adds callback
			surfaceHolder.addCallback(context);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	public void onPause(SurfaceHolder surfaceHolder) {

		// Stops preview through the handler and then drops it, so the next initCamera builds a new
		// one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		// The driver is closed on every pause, so onResume or surfaceCreated must open it again.
		cameraManager.closeDriver();

		// The callback is removed only when no surface exists, which is the same case in which
		// onResume adds it.
		if (!
		hasSurface) {

			surfaceHolder.removeCallback(context);
		}
	}

	/**
	 * surface创建，改变hasSurface ，当然其他操作也能做
	 * 
	 * @param surfaceHolder
	 */
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// A null holder is only logged; initCamera still receives it.
		if (surfaceHolder == null) {
			Log.e("dradatra",
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Opens the camera only on the first creation after a destroy, because surfaceDestroyed
		// resets the flag.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(surfaceHolder);
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height, SurfaceView surfaceView) {
		// isCreating is passed through to the camera manager as the preview flag.
		boolean preview = surfaceHolder.isCreating();
		cameraManager.setViewFinder(width, height, preview, surfaceView);

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
			// An existing handler is reused; onPause clears it, so a later resume builds a new one
			// around the same managers.
			if (handler == null) {
				handler = new CaptureActivityHandler(context, cameraManager,
						pictureManager);
			}
		} catch (IOException ioe) {
			// I/O and runtime failures while opening both end in the same exit dialog.
			ioe.printStackTrace();
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			e.printStackTrace();
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * 设置相机参数
	 */
	public void setCameraParameter(int pWidth, int pHeight, int pWidthPreview,
			int pHeightPreview, int fps) {
		if (cameraManager != null) {
			cameraManager.setCameraParameter(pWidth, pHeight, pWidthPreview,
					pHeightPreview, fps);
		}
	}

	/** 拍照 */
	public void takePicture() {
		if (handler != null) {
			shootSound(context);
			// MESSAGE_TAKE_PIC asks for the photo. The sound plays before the request is queued, and nothing
			// happens until initCamera has created the handler.
			handler.sendEmptyMessage(MESSAGE_TAKE_PIC);
		}
	}

	public void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage("相机打开失败，请检查相机是否被其他程序占用！");
		builder.setPositiveButton("确定", new FinishListener(context));
		builder.setOnCancelListener(new FinishListener(context));
		builder.show();
	}
	
	/** 定义音乐播放器 */
	static MediaPlayer shootMP = null;

	/** 发出快门声 */
	public static void shootSound(Context mContext) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		
		// The sound plays only when the notification stream volume is non-zero and the API level
		// is above Honeycomb (11).
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	
		if (volume != 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// The player is created once and kept in a static field for later calls; if create
			// returns null, the sound is skipped.
			if (shootMP == null) {
				shootMP = MediaPlayer.create(mContext, R.raw.shutter);				
			}
			
			if (shootMP != null)
				shootMP.start();
		}
	}
}
