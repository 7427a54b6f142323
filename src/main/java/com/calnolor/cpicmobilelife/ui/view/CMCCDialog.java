/*
 * Dialog shell that inflates d_dialog_default once in its constructor and keeps references to the
 * title bar, content container and three buttons. Each setter fills one part, makes it visible and
 * returns this so calls chain, as in new
 * CMCCDialog(c).setTitles(t).setView(v).setPositiveButton(ok, l).show(). Parts left unset keep the
 * visibility the layout gives them.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;

/**
 * 通用对话框：标题栏、内容区和最多三个按钮（d_dialog_default）。未设置的标题和按钮不显示。
 * 内容视图由 setView 立即放入，构造后即可 findViewById。
 */
public class CMCCDialog extends Dialog {
	private View titleLayout;
	private TextView title;
	private LinearLayout content;
	private Button positive;
	private Button negative;
	private Button middle;

	public CMCCDialog(Context context) {
		// Uses the myDialogTheme2 style unless a caller picks another theme.
		this(context, R.style.myDialogTheme2);
	}

	public CMCCDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.d_dialog_default);
		titleLayout = findViewById(R.id.dialog_title_layout);
		title = (TextView) findViewById(R.id.dialog_title);
		content = (LinearLayout) findViewById(R.id.dialog_content_main);
		positive = (Button) findViewById(R.id.dialog_positive_button);
		negative = (Button) findViewById(R.id.dialog_negative_button);
		middle = (Button) findViewById(R.id.dialog_middle_button);
	}

	public CMCCDialog setView(View view) {
		// Each call appends, so two calls stack both views in the content area; each view fills
		// the width and wraps its height.
		content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CMCCDialog setTitles(int strRes) {
		title.setText(strRes);
		// The title bar is shown only once a title has been set.
		titleLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public CMCCDialog setPositiveButton(int strRes, View.OnClickListener listener) {
		return setButton(positive, strRes, listener);
	}

	public CMCCDialog setNegativeButton(int strRes, View.OnClickListener listener) {
		return setButton(negative, strRes, listener);
	}

	public CMCCDialog setMiddleButton(int strRes, View.OnClickListener listener) {
		return setButton(middle, strRes, listener);
	}

	/** 返回键取消对话框时回调 */
	public CMCCDialog setOnCMCCDialogCancelListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
		return this;
	}

	/**
	 * The buttons do not dismiss the dialog themselves; a listener that should close it has to
	 * call dismiss.
	 */
	private CMCCDialog setButton(Button button, int strRes, View.OnClickListener listener) {
		button.setText(strRes);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return this;
	}
}
