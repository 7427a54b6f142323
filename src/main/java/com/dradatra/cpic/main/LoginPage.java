/*
 * Login screen that prefills the phone number and registration number from the stored UserInfo
 * row. It then sends either a login check or a request to recover the registration number, each on
 * a background RequestThread. onCreate reads the database first so that initView can fill the
 * fields. The callback given to each thread receives this Activity so it can act on the reply.
 * Back and the title bar's left button both return to Main and finish this screen.
 */
package com.dradatra.cpic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.network.GetRegNumCallBack;
import com.dradatra.cpic.network.LoginRequestCallBack;
import com.dradatra.cpic.network.RequestThread;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.CustomEditTextview;
import com.dradatra.cpic.widget.Titlebar;

/**
 * 登录界面
 * 
 */
public class LoginPage extends Activity {

	private String phoneNum;

	private String regNum;

	private Titlebar mTitlebar;
	private CustomEditTextview mPhoneNumEditText;
	private CustomEditTextview mRegNumEditText;
	private Button mLoginBtn;
	private TextView mTextView;

	private boolean sqlisVIP;

	private boolean sqlisFirstLogin;

	private boolean sqlIsRegist;

	private String sqlphoneNum;

	private String sqlregNum;

	private Bundle sqlUserinfo;

	private Bundle userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_main_login_page);

		getUserInfo();
		initTitleBar();
		initView();
	}

	private void initTitleBar() {

		mTitlebar = (Titlebar) findViewById(R.id.hcxw_main_loginPage_titlebar);
		mTitlebar.setTile(R.string.main_loginPage_titlebar_title);
		mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left,
				onLeftBtnClickListener);

	}

	private View.OnClickListener onLeftBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(LoginPage.this, Main.class);
			LoginPage.this.startActivity(i);

			LoginPage.this.finish();
		}
	};

	/**
	 * Reads the stored row once at creation; later changes in the database are not picked up until
	 * the screen is recreated.
	 */
	private void getUserInfo() {
		// 查询UserInfo表数据,获取数据库数据
		SQLTools mSqlTools = new SQLTools(LoginPage.this);
		sqlUserinfo = mSqlTools.readUserInfo();

		sqlphoneNum = sqlUserinfo.getString("PhoneNum");
		sqlregNum = sqlUserinfo.getString("RegNum");
		sqlisVIP = sqlUserinfo.getBoolean("IsVIP");
		sqlisFirstLogin = sqlUserinfo.getBoolean("IsFirstLogin");
		sqlIsRegist = sqlUserinfo.getBoolean("IsRegist");
	}

	private void initView() {

		mPhoneNumEditText = (CustomEditTextview) findViewById(R.id.hcxw_main_loginPage_phoneNum);
		mRegNumEditText = (CustomEditTextview) findViewById(R.id.hcxw_main_loginPage_regNum);
		mLoginBtn = (Button) findViewById(R.id.hcxw_main_loginPage_button);
		mTextView = (TextView) findViewById(R.id.hcxw_main_loginPage_miss_Password);

		mPhoneNumEditText
				.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
		mPhoneNumEditText.setEditTextHint(R.string.main_mobile_regist_phonenum_hint);
		mPhoneNumEditText.setEditTextTile(R.string.main_loginPage_edittext_phonenum_title);
		// A null stored phone number leaves the field showing its hint.
		if (sqlphoneNum != null) {
			mPhoneNumEditText.setText(sqlphoneNum);
		}

		mRegNumEditText.setEditTextHint(R.string.main_mobile_regist_password_hint);
		mRegNumEditText.setEditTextTile(R.string.main_loginPage_edittext_password_title);
		mRegNumEditText.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
		// The registration number is prefilled only together with a stored phone number, so a row
		// with RegNum but no PhoneNum leaves both fields empty.
		if (sqlregNum != null && sqlphoneNum != null) {
			mRegNumEditText.setText(sqlregNum);
		}
		mTextView.setOnClickListener(onMissPasswordClickListener);

		// 登陆按钮点击事件处理
		mLoginBtn.setText(R.string.main_mobile_login_button);
		mLoginBtn.setOnClickListener(onloginBtnClick);

	}

	// 忘记密码TextView点击事件监听
	private View.OnClickListener onMissPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the phone number is needed to request the registration number again.
			phoneNum = mPhoneNumEditText.getText();

			// 判断手机号是否可用并进行提示
			boolean b = ShareUtils.judgePhoneFormat(LoginPage.this, phoneNum);

			if (b) {
				// 调用GetReistNum接口
				String URL = ShareData.GET_REGIST_NUMMBER + "mobilenum="
						+ phoneNum;
				RequestThread mGetRegThread = new RequestThread(URL,
						new GetRegNumCallBack(LoginPage.this, phoneNum,
								sqlisFirstLogin));
				mGetRegThread.start();
			}
		}
	};

	private View.OnClickListener onloginBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			phoneNum = mPhoneNumEditText.getText();
			regNum = mRegNumEditText.getText();

			// 判断手机号是否可用
			boolean isPhoneNumAvailable = ShareUtils.judgePhoneFormat(
					LoginPage.this, phoneNum);

			// 注册码为空,toast提示
			if (regNum.trim().equals("")) {
				// The phone format check has already run at this point, so a blank or all-space
				// registration number shows this toast whatever that check returned.
				ShareUtils.showToast(LoginPage.this, "您的注册码为空！", true);
			} else {
				// 手机格式正确
				if (isPhoneNumAvailable) {
					// The phone number and registration number travel as the deviceid and psw
					// query parameters, appended directly to the prefix with no separator added
					// here.
					String URL = ShareData.CHECK_REQUEST_ADDRESS + "deviceid="
							+ phoneNum + "&psw=" + regNum;

					RequestThread mLoginThread = new RequestThread(URL,
							new LoginRequestCallBack(LoginPage.this, phoneNum,
									regNum));
					// The request runs off the UI thread; LoginRequestCallBack gets the entered
					// values so it can handle the reply.
					mLoginThread.start();

				}
			}
			return;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to Main and finishes this screen before the default handling runs.
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);

			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
