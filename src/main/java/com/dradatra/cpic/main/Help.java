/*
 * Help screen that shows a fixed layout under a title bar. The title bar's left button and the
 * back key both open Main and finish this screen.
 */
package com.dradatra.cpic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dradatra.cpic.R;
import com.dradatra.cpic.widget.Titlebar;

/**
 * 应用帮助页面
 * 
 */
public class Help extends Activity {

	private Titlebar mTitlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_help);

		initTitleBar();
	}

	private void initTitleBar() {

		mTitlebar = (Titlebar) findViewById(R.id.hcxw_help_TitleBar);
		mTitlebar.setTile(R.string.help_titlbar);
		mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left,
				onLeftBtnClickListener);

	}

	private View.OnClickListener onLeftBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Help.this, Main.class);
			Help.this.startActivity(i);
			Help.this.finish();
		}
	};

	
	/**
	 * Back starts Main and finishes this Activity before passing the key on to the default
	 * handler; other keys go straight to it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);

			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
