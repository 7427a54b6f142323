/*
 * Routes camera-screen messages, on the thread that owns this Handler, to the activity, the camera
 * manager and the picture manager. A take-photo message passes this handler and the picture
 * manager to the camera manager and disables the buttons. A restart-preview message re-enables the
 * buttons, restarts preview with autofocus, refreshes the thumbnail and updates the picture task.
 * A save failure shows a toast and restarts preview. The codes are private ints, so senders such
 * as TakePhotoCallBack and CameraHelper repeat the literal value 3 for a take-photo request.
 */
package com.dradatra.cpic.camera;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradatra.cpic.camera.config.CameraManager;
import com.dradatra.cpic.camera.picture.PictureManager;

public class CaptureActivityHandler extends Handler{

	private CameraMain activity;
	
	private CameraManager cameraManager;
	
	private PictureManager pictureManager;
	/**************************************
	 * 关于Handler消息类型
	 **************************************/
	/**
	 * 预览图片
	 */
	private final int MESSAGE_RESTART_PREVIEW = 1;
	/**
	 * 保存图片失败
	 */
	private final int MESSAGE_SAVE_PIC_FAIL = 2;
	/**
	 * 拍照完成
	 */
	private final int MESSAGE_TAKE_PIC = 3;
	/**
	 * 收到案件id
	 */
	private final int MESSAGE_RCV_CASEID = 4;
	
	/**
	 * 初始化公里的预览按钮时使用
	 */
	private final int MESSAGE_PREIVEW_PICTURE = 5;
	
	/**
	 * 开始录制视频
	 */
	private final int MESSAGE_START_RECORD = 6;
	
	

	/**
	 * 初始化消息锁
	 * @param activity
	 */
	public CaptureActivityHandler(CameraMain activity , CameraManager cameraManager , PictureManager pictureManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		this.pictureManager = pictureManager;
	}

	



	@Override
	public void handleMessage(Message message) {
		// Codes with no case here, including MESSAGE_START_RECORD (6), fall to default and are
		// ignored.
		switch (message.what) {
		case MESSAGE_RESTART_PREVIEW:
			activity.setButtonEnable(true);
			// autofocus preview
			cameraManager.restartPreview(true);
			activity.updatePreviewImage(pictureManager.getRoundPicture());
			pictureManager.updateTask();
			break;
		case MESSAGE_SAVE_PIC_FAIL:
			Toast.makeText(activity, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ac\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			cameraManager.restartPreview(true);
			activity.setButtonEnable(true);
			break;
		case MESSAGE_TAKE_PIC:
			// The buttons stay disabled until MESSAGE_RESTART_PREVIEW or MESSAGE_SAVE_PIC_FAIL
			// arrives, since those are the only cases that enable them again.
			cameraManager.requestTakePhoto(this, pictureManager);
			activity.setButtonEnable(false);
			break;
		case MESSAGE_RCV_CASEID:
			pictureManager.setBundle(message.getData());
			break;
		case MESSAGE_PREIVEW_PICTURE:
			activity.initPreviewPhoto(pictureManager.getPicture());
			break;
		default:
			break;
		}
	}

	/**
	 * Only stops the camera preview; messages already queued on this handler are neither cleared
	 * nor waited for.
	 */
	public void quitSynchronously() {
		cameraManager.stopPreview();
	}


}
