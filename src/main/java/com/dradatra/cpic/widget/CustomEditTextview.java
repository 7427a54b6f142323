package com.dradatra.cpic.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatra.cpic.R;

/**
 * 带标题和清除按钮的输入框
 */
public class CustomEditTextview extends LinearLayout {

	private TextView mTitle;

	private EditText mEdit;

	private View mClear;

	public CustomEditTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hcxw_widget_custom_edittext, this, true);
		mTitle = (TextView) findViewById(R.id.hcxw_widget_edittext_title);
		mEdit = (EditText) findViewById(R.id.hcxw_widget_edittext_edit);
		mClear = findViewById(R.id.hcxw_widget_edittext_clear);
		mClear.setVisibility(View.INVISIBLE);
		// 清除按钮：清空输入
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdit.setText("");
			}
		});
		// 有输入时显示清除按钮
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	public void setEditTextInputType(int type) {
		mEdit.setInputType(type);
	}

	public void setEditTextHint(int strRes) {
		mEdit.setHint(strRes);
	}

	public void setEditTextTile(int strRes) {
		mTitle.setText(strRes);
	}

	public void setText(String str) {
		mEdit.setText(str);
	}

	public String getText() {
		return mEdit.getText().toString();
	}
}
