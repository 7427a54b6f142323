/*
 * Progress dialog tied to one HttpBindingAsyncTask. The back key cannot close it, only its cancel
 * button can, which detaches the task's handler and asks Controller to dismiss the process dialog.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;

/**
 * 网络请求进度框（cpic_progressbar）。取消按钮放弃当前请求：其结果不再通知界面。
 */
public class CPICProgressBar extends Dialog {
	private HttpBindingAsyncTask task;

	public CPICProgressBar(Activity activity, HttpBindingAsyncTask task) {
		super(activity, R.style.myDialogTheme2);
		this.task = task;
		setContentView(R.layout.cpic_progressbar);
		// Without back-key cancelling, the cancel button is the only way the user can leave, and
		// it always detaches the task first.
		setCancelable(false);
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CPICProgressBar.this.task.setTaskBindingHandler(null);
				Controller.getInstance().dismissProcessDialog();
			}
		});
	}
}
