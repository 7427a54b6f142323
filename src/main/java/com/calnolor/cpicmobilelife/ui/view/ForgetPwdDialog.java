/*
 * Lets a user request a verification code for a mobile number and then submit number and code to
 * get a password through HTTP GET tasks run by the Controller. Both tasks report to one Handler,
 * which shows the server message, starts the 180-second cooldown on the get-code button after a
 * code request, and after a successful submit stores the user name, clears the saved password,
 * closes the dialog and asks the caller's Handler to log in. The cooldown is a Runnable reposted
 * every second on that same Handler. On close the remaining seconds and the close time go to
 * preferences, and the constructor subtracts the time elapsed since then to resume a cooldown
 * still running.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.http.BaseUserTask;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.utils.UIUtils;

import java.util.Date;
import java.util.HashMap;

public class ForgetPwdDialog extends Dialog {
	/**
	 * Preference key for the seconds left in the cooldown when the dialog was closed.
	 */
	public static final String FORGETPWD_RUNTIME = "forgetPwdRunTime";
	/**
	 * Preference key for the close time in milliseconds.
	 */
	public static final String FORGETPWD_CLOSE_TIME = "forgetPwdTime2";

	private Window window = null;
	MyLogger logger = MyLogger.getLogger();

	public static final int GET_PASSWORD_TO_LOGIN = 1003;

	private Button btn_sumbit = null;
	private Button btn_cancel = null;
	private Button btn_get = null;

	private Handler handler = null;

	private HttpBindingAsyncTask getPwdValidateCodeTask = null;// 获取忘记密码验证码
	private HttpBindingAsyncTask getPwdTask = null;// 忘记密码提交

	private EditText phoneNum = null;
	private EditText authCode = null;
	private Context cxt = null;
	private CountdownThread countdownthread = new CountdownThread();
	/**
	 * Seconds left in the cooldown; 180 means no countdown is running.
	 */
	private int time = 180;
	private boolean isCanClick = true;
	/**
	 * Set by sendDynPwdTask and cleared by sendDynValidateCodeTask, so the response handler can
	 * tell a successful submit from a successful code request.
	 */
	private boolean isClickSumbit = false;
	private boolean isRead = false; // 该标识用来判定是否能继续倒计时
	private boolean isGet = false;// 该标识表示请求是否由获取验证码按钮发起，决定响应后是否启动倒计时

	/**
	 * Only the theme is applied; no layout, buttons or listeners are set up here.
	 */
	public ForgetPwdDialog(Context context, int theme) {
		super(context, theme);
	}

	public ForgetPwdDialog(Context context) {
		super(context, R.style.myDialogTheme);
		cxt = context;
		logger.e("=============ForgetPwdDialog init===================");
		window = getWindow();
		window.setContentView(R.layout.forget_pwd_dialog);
		btn_sumbit = (Button) window.findViewById(R.id.sumbit);
		btn_cancel = (Button) window.findViewById(R.id.cancel);
		btn_get = (Button) window.findViewById(R.id.btn_get);

		btn_sumbit.setOnClickListener(onClick);
		btn_cancel.setOnClickListener(onClick);
		btn_get.setOnClickListener(onClick);

		phoneNum = (EditText) window.findViewById(R.id.edit_name);
		// A saved user name is prefilled only when it passes the mobile-number check.
		String username = MyPreference.getInstance(cxt).getUserName();

		if (username != null && !username.equals("")) {

			if (UIUtils.isValidMobile(username)) {
				phoneNum.setText(username);
			}
		}
	

		authCode = (EditText) window.findViewById(R.id.edit_verification_code);
		// 恢复上次关闭对话框时未结束的倒计时
		Date now = new Date();
		long lastTime = MyPreference.getInstance(cxt).getForgetPwdTime(FORGETPWD_RUNTIME);

		// Remaining milliseconds = stored seconds * 1000 minus milliseconds since close; for
		// example 60 seconds left and reopened 15 s later gives 60000 - 15000 = 45000.
		long wantReadTime = lastTime*1000
				- (now.getTime() - MyPreference.getInstance(cxt)
						.getForgetPwdTime(FORGETPWD_CLOSE_TIME));

		// A cooldown with 2 seconds or less left is not resumed; 45000 gives time = 45 and a
		// button locked until the countdown ends.
		if (wantReadTime > 2000) {
			time = (int) (wantReadTime / 1000);
			isRead = true;
			isCanClick = false;
			btn_get.setClickable(isCanClick);
			dynValidateCodeHandler.post(countdownthread);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {

			if (v.getId() == R.id.btn_get) {// 当前是获取验证码按钮
				// The button is locked before the request is sent, so repeated taps cannot send
				// several requests while it is pending.
				if (UIUtils.isValidMobile(phoneNum.getText().toString().trim())) {// 手机号合法性判断
					isCanClick = false;
					isRead = true;
					isGet = true;
					btn_get.setClickable(isCanClick);
					sendDynValidateCodeTask();
				} else {
					UIUtils.showMsg(cxt, R.string.forget_invalid_name);
				}

			} else if (v.getId() == R.id.sumbit)// 当前是发送按钮动作
			{
				// Clearing isGet keeps a submit response from starting the cooldown.
				isGet = false;
				if (phoneNum.getText().toString().equals("")) {
					UIUtils.showMsg(cxt, R.string.register_invalid_name);
				} else if (authCode.getText().toString().equals("")) {
					UIUtils.showMsg(cxt, R.string.register_invalid_code);
				} else
				{
				
					sendDynPwdTask();
				}
			

			} else { // 当前是关闭按钮动作
				// time below 180 means a countdown was in progress; otherwise 0 is stored so the
				// next open does not resume anything.
				if (time < 180) {
					MyPreference.getInstance(cxt).storeForgetPwdTime(
							FORGETPWD_RUNTIME, time);
				} else {
					MyPreference.getInstance(cxt).storeForgetPwdTime(
							FORGETPWD_RUNTIME, 0);
				}
				Date now = new Date();
				MyPreference.getInstance(cxt).storeForgetPwdTime(FORGETPWD_CLOSE_TIME,
						now.getTime());
				dismiss();
				// Message 108 goes to the caller only when a Handler was set.
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(108));

			}
		}
	};

	/**
	 * Runs on the thread that built the dialog; it receives both HTTP responses and also carries
	 * the countdown Runnable.
	 */
	private Handler dynValidateCodeHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:// 请求响应
				Object obj = msg.obj;// 响应回来的数据
				if (obj != null) {

					HashMap<String, Object> dataMap = (HashMap<String, Object>) obj;
					if (dataMap.get("result") != null) {
						Boolean result = (Boolean) dataMap.get("result");

						String message = (String) dataMap.get("message");// 处理相应数据
						logger.e("=========message========" + message);

						// A failed code request ends the countdown: its next run sees isRead false
						// and resets the button.
						if (!result) {// 请求失败时结束倒计时
							isRead = false;
						}
						// The countdown starts when the response arrives, not when the button is
						// tapped.
						if (isGet) {
							dynValidateCodeHandler.post(countdownthread);
						}
						UIUtils.showMsg(cxt, message);
						if (result&&isClickSumbit) {
							String userName = phoneNum
									.getText().toString().trim();
							if (userName == null || "".equals(userName)) {
								userName = "";
							}
							// On a successful submit the number becomes the stored user name and
							// the saved password is cleared before the login message is sent.
							Contants.reqUrlArgsUserName = userName;
							MyPreference.getInstance(cxt).storeUserName(
									Contants.reqUrlArgsUserName);

							Contants.reqUrlArgsPassword = "";
							MyPreference.getInstance(cxt).storeLoginPwd(
									Contants.reqUrlArgsPassword);
							dismiss();
							sendLoginTask();
						}
					}
				}

				break;

			default:
				break;
			}

			// The Controller's progress dialog is dismissed after every message, whatever its what
			// value.
			Controller.getInstance().dismissProcessDialog();
		}
	};

	private void sendDynValidateCodeTask() {// 当前是获取验证码按钮

		isClickSumbit = false;
		String reqUrl = "http://wap.insurance.example/mobile_ft/basement/sendGetPsdDynValidateCode.msp?phoneNum="+Uri.encode(phoneNum.getText().toString())+"&mobileType=android";
		
		getPwdValidateCodeTask = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_DYNCODE, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);

		getPwdValidateCodeTask.setTaskBindingHandler(dynValidateCodeHandler);
		Controller.getInstance().execute(getPwdValidateCodeTask);
	}

	private void sendDynPwdTask() {// 当前是发送按钮动作

		isClickSumbit = true;
		String reqUrl = "http://wap.insurance.example/mobile_ft/basement/sendGetPassword.msp?phoneNum="+Uri.encode(phoneNum.getText().toString())+"&validateCode="+Uri.encode(authCode.getText().toString())+"&mobileType=android";
		getPwdTask = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_DYNCODE, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);

		getPwdTask.setTaskBindingHandler(dynValidateCodeHandler);
		Controller.getInstance().execute(getPwdTask);
	}

	private void sendLoginTask() {

		Message msg = new Message();
		msg.what = GET_PASSWORD_TO_LOGIN;
		handler.sendMessage(msg);
	}

	/**
	 * Each run takes one second off time and shows it on the button, so the first label after the
	 * response reads 179.
	 */
	private class CountdownThread implements Runnable {
		@Override
		public void run() {

			time = time - 1;// 倒计时结束后获取验证码按钮恢复可点击
			String hintInfo = cxt.getString(R.string.register_get_code);
			String countdownText = cxt.getString(R.string.get_auth_code,time);
			btn_get.setText(countdownText);
			// While isRead stays true the Runnable reposts itself every 1000 ms until time drops
			// below 1, then restores the label, unlocks the button and resets time to 180.
			if (isRead) {
				if (time < 1) {
					isCanClick = true;
					isRead = true;
					btn_get.setText(hintInfo);
					btn_get.setClickable(isCanClick);
					time = 180;
					dynValidateCodeHandler.removeCallbacks(this);
				} else
					dynValidateCodeHandler.postDelayed(this, 1000);
			} else {
				// A failed request or a finished cooldown resets the same way; isRead is set back
				// to true for the next request.
				isCanClick = true;
				btn_get.setText(hintInfo);
				btn_get.setClickable(isCanClick);
				time = 180;
				isRead = true;
				dynValidateCodeHandler.removeCallbacks(this);
			}
		}

	}
}
