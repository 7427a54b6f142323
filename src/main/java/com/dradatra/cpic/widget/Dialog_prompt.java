package com.dradatra.cpic.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradatra.cpic.R;

/**
 * 提示对话框：标题、内容、确定按钮、关闭按钮，宽高按屏幕宽高的比例（widthRatio、heightRatio）设置
 */
public class Dialog_prompt extends CustomDialog {

	private TextView mTitle;

	private TextView mContent;

	private Button mPositiveButton;

	private View mClose;

	public Dialog_prompt(Context context, double widthRatio, double heightRatio) {
		super(context, View.inflate(context, R.layout.hcxw_widget_custom_prompt_dialog, null), R.style.MyDialog,
				widthRatio, heightRatio);
		mTitle = (TextView) findViewById(R.id.hcxw_Dialog_custom_prompt_title);
		mContent = (TextView) findViewById(R.id.hcxw_Dialog_custom_prompt_content);
		mPositiveButton = (Button) findViewById(R.id.hcxw_Dialog_custom_prompt_positive_button);
		mClose = findViewById(R.id.hcxw_Dialog_custom_prompt_close);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogPromptTitle(int strRes) {
		mTitle.setText(strRes);
	}

	public void setDialogPromptTitle(String str) {
		mTitle.setText(str);
	}

	public void setDialogPromptContent(int strRes) {
		mContent.setText(strRes);
	}

	public void setDialogPromptContent(String str) {
		mContent.setText(str);
	}

	// 设置确定按钮文字和点击事件
	public void setOnPositiveButton(String str, View.OnClickListener listener) {
		mPositiveButton.setText(str);
		mPositiveButton.setOnClickListener(listener);
		mPositiveButton.setVisibility(View.VISIBLE);
	}

	public void setCloseButtonVisible() {
		mClose.setVisibility(View.VISIBLE);
	}

	public void setCloseButtonGONE() {
		mClose.setVisibility(View.GONE);
	}
}
