/*
 * A popup that shows a text tip and is sized from the screen's width and density. Its checkbox
 * saves a boolean preference under the key passed to setContent. readTimeToDisappear starts a
 * countdown that runs on a Handler once per second and ends by dismissing the popup. setContent
 * must come before readTimeToDisappear and before the checkbox can be used, because it sets both
 * the key and the countdown.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;

public class TipPop extends PopupWindow implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Preference key that the checkbox state is written under; it stays null until setContent is
	 * called.
	 */
	private String funcNo;

	/**
	 * Countdown in one-second ticks, which DisappearThread decrements in place.
	 */
	private int disappearTime;

	private Context cxt;

	private CheckBox check = null;
	private Button close = null; // 关闭按钮
	TextView htmlTip = null;

	private DisplayMetrics dm = null;

	private DisappearThread disappearThread = new DisappearThread();
	// 消失Handler
	private Handler disappearHandler = new Handler() {
		// Message 0 is the only message handled, and it closes the popup.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TipPop.this.dismiss();
				break;
			}
		}
	};

	/**
	 * @see TipPop
	 *      构造方法用于初始化TipPop，完成界面布局
	 * @param cxt
	 *            传进上下文类，用于获得屏幕宽度、高度等信息
	 */
	public TipPop(Context cxt) {
		// The context is cast to Activity to read the display, so it must be an Activity.
		super(cxt);
		this.cxt = cxt;

		dm = new DisplayMetrics();
		((Activity) cxt).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// 获得布局填充对象并填充该布局
		ViewGroup vg = (ViewGroup) LayoutInflater.from(cxt).inflate(
				R.layout.tippop, null);
		setContentView(vg);
		// 初始化控件
		check = (CheckBox) vg.findViewById(R.id.checkBox1);
		check.setOnCheckedChangeListener(this);
		// 设置关闭按钮监听
		close = (Button) vg.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TipPop.this.dismiss();
			}
		});

		htmlTip = (TextView) vg.findViewById(R.id.htmltip);
		// 设置动画效果
		setAnimationStyle(R.style.PopAnimation);

		// 获得屏幕长宽
		Display display = ((Activity) cxt).getWindowManager()
				.getDefaultDisplay();
		int width = 0;
		
		// The base width is 360 when the display is wider than 480 pixels and 320 otherwise, and
		// it is then scaled by density. For example, at density 1.5 on a 540-pixel display the
		// popup is 540 wide, and the height is 350*1.5/1.5 = 350.
		if (display.getWidth() > 480) {
			width = 360;
		} else {
			width = 320;
		}

		// 设置弹出窗体的宽高等属性
		setHeight((int) (350 * dm.density/ 1.5));
		setWidth((int) (width * dm.density));
		// 可以获得焦点
		setFocusable(true);
		setBackgroundDrawable(null);
		setOutsideTouchable(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the checkbox state under whichever key the latest setContent supplied.
		MyPreference.getInstance(cxt).storeSetting(funcNo, isChecked);
					
	}

	public void setContent(String funcNo,String text, int disappearTime) {
		this.funcNo = funcNo;
		htmlTip.setText(text);
		this.disappearTime = disappearTime;
	}
	
	public void readTimeToDisappear(){
		// A time of 1 or less dismisses the popup right away through the handler instead of
		// starting the countdown.
		if (disappearTime <=  1) {
			Message msg = new Message();
			msg.what = 0;
			disappearHandler.sendMessage(msg);
		} else {
			// The first tick runs immediately. For example, with 3 it drops to 2 now and to 1 one
			// second later, which then dismisses, so the popup closes after disappearTime minus 2
			// seconds.
			disappearHandler.post(disappearThread);
		}
	}
	
	private class DisappearThread implements Runnable {
		@Override
		public void run() {
			disappearTime--;
			if (disappearTime <= 1) {
				// 设置弹出窗消失
				disappearHandler.removeCallbacks(disappearThread);
				Message msg = new Message();
				msg.what = 0;
				disappearHandler.sendMessage(msg);
			} else {
				disappearHandler.postDelayed(disappearThread, 1 * 1000l);
			}
		}
	}

}
