package com.dradatra.cpic.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dradatra.cpic.R;

/**
 * 进度对话框：转圈和标题
 */
public class Dialog_Progress extends Dialog {

	private TextView mTitle;

	public Dialog_Progress(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_widget_progress_dialog);
		setCancelable(false);
		mTitle = (TextView) findViewById(R.id.hcxw_widget_Dialog_progress_title);
	}

	public void setDialogPromptTitle(int strRes) {
		mTitle.setText(strRes);
	}

	public void setDialogPromptTitle(String str) {
		mTitle.setText(str);
	}
}
