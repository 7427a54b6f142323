package com.dradatra.cpic.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 承载给定View的对话框，宽高按屏幕宽高的比例（widthRatio、heightRatio）设置
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, View layout, int style, double widthRatio, double heightRatio) {
		super(context, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (dm.widthPixels * widthRatio);
		params.height = (int) (dm.heightPixels * heightRatio);
		window.setAttributes(params);
	}

	/**
	 * 设置是否可以按返回键取消
	 */
	public void setCancelble(boolean cancelable) {
		setCancelable(cancelable);
	}
}
