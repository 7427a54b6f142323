/*
 * Implements the photo listener by posting each step to the thread that created this object, which
 * must have a looper. Before the shot it shows a prompt dialog, during it it sends
 * MESSAGE_TAKE_PIC (3) to the capture handler, and afterward it dismisses the prompt two seconds
 * later. TakePhotoThread calls these steps from a background thread, so posting keeps the dialog
 * work on the creating thread.
 */
package com.dradatra.cpic.camera;

import android.content.Context;
import android.os.Handler;

import com.dradatra.cpic.R;
import com.dradatra.cpic.listener.ITakePhotoListener;
import com.dradatra.cpic.widget.Dialog_prompt;

public class TakePhotoCallBack implements ITakePhotoListener{
	/**
	 * 拍照完成
	 */
	private final int MESSAGE_TAKE_PIC = 3;
	
	private Context context;
	private Handler takePhotoHandler;
	private CaptureActivityHandler handler;
	private Dialog_prompt promote;
	
	public TakePhotoCallBack(Context context,CaptureActivityHandler handler) {
		this.context = context;
		this.handler = handler;
		takePhotoHandler = new Handler();
	}



	@Override
	public void beforeTakePhoto() {
		takePhotoHandler.post(new Runnable() {
			public void run() {
				promote = new Dialog_prompt(context , 0.6 , 0.4);
				promote.setCancelble(false);
				promote.setDialogPromptTitle(R.string.dialog_title_prompt);
				promote.setDialogPromptContent(R.string.takephotoString);
				promote.show();
			}
		});
	}

	@Override
	public void takePhoto() {
		takePhotoHandler.post( new Runnable() {
			public void run() {
				handler.sendEmptyMessage(MESSAGE_TAKE_PIC);
			}
		});
	}

	@Override
	public void afterTakePhoto() {
		takePhotoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				promote.dismiss();
			}
		}, 2000);
	}



	
}
