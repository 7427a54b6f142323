package com.dradatra.cpic.camera;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框的确定按钮或取消时关闭所在的Activity
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
