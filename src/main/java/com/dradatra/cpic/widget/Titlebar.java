package com.dradatra.cpic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatra.cpic.R;

/**
 * 自定义标题栏：左按钮、标题、右按钮（设置前隐藏）
 */
public class Titlebar extends RelativeLayout {

	private Button mLeftBtn;

	private TextView mTitle;

	private Button mRightBtn;

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局未指定背景时使用标题栏背景
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.hcxw_widget_titlebar_bg);
		}
		LayoutInflater.from(context).inflate(R.layout.hcxw_widget_titlebar, this, true);
		mLeftBtn = (Button) findViewById(R.id.hcxw_widget_titlebar_leftBtn);
		mTitle = (TextView) findViewById(R.id.hcxw_widget_titlebar_txt);
		mRightBtn = (Button) findViewById(R.id.hcxw_widget_titlebar_rightBtn);
	}

	// 设置标题
	public void setTile(int strRes) {
		mTitle.setText(strRes);
	}

	public void setTile(String str) {
		mTitle.setText(str);
	}

	// 设置左按钮文字和点击事件
	public void setLeftBtn(int strRes, View.OnClickListener listener) {
		setLeftBtn(getContext().getString(strRes), listener);
	}

	public void setLeftBtn(String str, View.OnClickListener listener) {
		mLeftBtn.setText(str);
		mLeftBtn.setOnClickListener(listener);
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	// 设置右按钮文字和点击事件
	public void setRightBtn(String str, View.OnClickListener listener) {
		mRightBtn.setText(str);
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
	}
}
