package com.dradatra.cpic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.dradatra.cpic.R;
import com.dradatra.cpic.util.SQLTools;

// 引导界面：第一次运行时显示，点击图片翻页，点击开始按钮进入主界面
public class Guide extends Activity {

	private ViewFlipper mFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_main_guide);

		mFlipper = (ViewFlipper) findViewById(R.id.hcxw_ScrollLayout_login_guide);
		mFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlipper.showNext();
			}
		});

		Button start = (Button) findViewById(R.id.hcxw_main_login_start_button);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 第一次运行：插入用户信息和系统配置的初始记录（之后只做更新），
				// 仍标记为第一次登录，由主界面显示GPS提示后清除
				SQLTools sqlTools = new SQLTools(Guide.this);
				sqlTools.insertUserInFo(null, null, 0, 1, 0);
				sqlTools.insertSysconfig(true, false, true);

				startActivity(new Intent(Guide.this, Main.class));
				finish();
			}
		});
	}
}
