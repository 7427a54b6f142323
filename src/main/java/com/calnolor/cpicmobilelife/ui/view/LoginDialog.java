/*
 * Shows a login form prefilled from stored preferences and reports every outcome to the Handler
 * given through setHandler. A login click with both fields non-empty dismisses the dialog and
 * starts an asynchronous GET login task that is bound to that same handler, so the response goes
 * to the caller. A forgot-password click sends FORGET_PASSWORD, and a cancel click or a dialog
 * cancel sends message 1000. Every path except a failed field check dereferences handler, so
 * setHandler must be called before the dialog can be used.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.utils.UIUtils;

// 登陆对话框
public class LoginDialog extends Dialog implements DialogInterface.OnCancelListener {
	/** 忘记密码 */
	public final static int FORGET_PASSWORD	= 1002;

	/**
	 * Holds the dialog's own window, which supplies both the content layout and every child view
	 * lookup.
	 */
	private Window window = null;
	MyLogger logger = MyLogger.getLogger();

	private Button btn_login = null; // 登陆按钮
	private Button btn_cancel = null; // 取消按钮

	private Handler handler = null;
	private HttpBindingAsyncTask loginTask = null; // 登陆异步任务

	private EditText editName = null; // 用户名
	private EditText editPwd = null; // 密码

	private Context cxt = null;
	private TextView forgetPwdView	= null;

	// 监听按钮
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The empty checks compare against "" only, so whitespace-only input passes. Both
			// empty cases show the same message and leave the dialog open.
			if (v.getId() == R.id.login) { // 登陆
				if (editName.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.login_invalid_name_pwd);
				else if (editPwd.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.login_invalid_name_pwd);
				else {
					// Dismissing only hides the window and the EditText views keep their text, so
					// sendLoginTask can still read them afterwards.
					dismiss();
					sendLoginTask();
				}
			} else if (v.getId() == R.id.forget_pwd) {//忘记密码弹出框
				dismiss();
				Message msg = handler.obtainMessage();
				msg.what = FORGET_PASSWORD;
				handler.sendMessage(msg);
			} else {
				dismiss();
				handler.sendEmptyMessage(1000);
			}
		}
	};

	/**
	 * @param context
	 *            : 传入上下文参数
	 * @see LoginDialog 构造方法，完成登陆对话框界面初始化
	 */
	public LoginDialog(Context context) {

		super(context,R.style.myDialogTheme);
		cxt = context; // 获取上下文

		logger.e("=============LoginDialog init===================");
		window = getWindow();
		window.setContentView(R.layout.login_dialog);

		btn_login = (Button) window.findViewById(R.id.login);
		btn_cancel = (Button) window.findViewById(R.id.cancel);

		btn_login.setOnClickListener(onClick);
		btn_cancel.setOnClickListener(onClick);

		// 初始化用户名、密码输入框
		editName = (EditText) window.findViewById(R.id.edit_name);

		// A stored name is copied in only when it is non-empty; otherwise the field keeps its
		// layout default.
		String username = MyPreference.getInstance(cxt).getUserName();
		if (!username.equals("") && !"".equals(username))
			editName.setText(username);

		editPwd = (EditText) window.findViewById(R.id.edit_pwd);

		// The stored password is prefilled the same way, so a user who has saved credentials can
		// log in with one tap.
		String loginPwd = MyPreference.getInstance(cxt).getLoginPwd();
		if(!loginPwd.equals("") && !"".equals(loginPwd))
			editPwd.setText(loginPwd);

		forgetPwdView = (TextView) window.findViewById(R.id.forget_pwd);
		forgetPwdView.setText(Html.fromHtml("<u>忘记密码？</u>"));
		
		forgetPwdView.setOnClickListener(onClick);
		
		// Because the dialog is cancelable, the back key ends in onCancel, which sends the same
		// message as the cancel button.
		setCancelable(true);
		setOnCancelListener(this);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param handler
	 *            : 传递handler消息
	 * @see 设置Handler，将消息发送给主Activity
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 
	 * @see LoginDialog 发送登陆请求
	 */

	private void sendLoginTask() {

		// 请求URL
		String reqUrl = "http://service.example/mobile_ft/basement/login.msp?userName="
				+ Uri.encode(editName.getText().toString())
				+ "&password=" + Uri.encode(editPwd.getText().toString())
				+ "&uuid=" + Contants.UUID  + "&deviceType=android";

		// The task is bound to the caller's handler rather than to this dialog, which is already
		// dismissed when the result arrives.
		loginTask = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_LOGIN, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		loginTask.setTaskBindingHandler(handler);

		// 执行登陆异步任务
		Controller.getInstance().execute(loginTask);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
		handler.sendEmptyMessage(1000);
	}

	/**
	 * Resends the login with the fields' current contents and skips the empty-field checks.
	 */
	public void doLoginTask() {
		sendLoginTask();
	}
}
