/*
 * Drives a registration form in two steps. A get-code click sends the phone number from the name
 * field, and dynValidateCodeHandler shows the server's message. A register click runs the field
 * checks in order, remembers the name and password, and sends the register request. When the
 * response reports success, registerHandler dismisses the dialog and logs in with the remembered
 * credentials, and that login result is delivered to the handler given through setLoginHandler.
 * Both response handlers hide the Controller's progress dialog after any message, and a cancel
 * click sends 108 to the handler from setHandler when one is set.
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
import com.calnolor.cpicmobilelife.cs.http.BaseUserTask;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.utils.UIUtils;
import com.calnolor.cpicmobilelife.utils.Utils;

import java.util.HashMap;

public class RegisterDialog extends Dialog {

	private Window window = null;

	private Button btn_cancel = null; // 取消按钮
	private Button btn_register = null; // 注册按钮
	private Button btn_get = null; // 获取验证码按钮

	MyLogger logger = MyLogger.getLogger();

	private HttpBindingAsyncTask dynValidateCodeTask	= null; // 请求验证码
	private HttpBindingAsyncTask loginTask = null; // 登陆异步任务

	private Context cxt = null;

	private EditText editDynCode = null; // 验证码
	private EditText editName = null; // 用户名
	private EditText editPwd = null; // 密码
	private EditText editFPwd = null; // 确认密码

	private Handler handler = null;
	/**
	 * Receives the result of the automatic login that follows a successful registration. Set it
	 * through setLoginHandler before the user registers.
	 */
	private Handler loginHandler = null;

	/**
	 * These values are captured when the register request is sent, so the later login uses exactly
	 * those credentials even if the fields are edited in the meantime.
	 */
	private String name = null; // 用户输入的用户名
	private String pwd = null; // 用户输入的密码

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only a non-empty name is required here, because the name field doubles as the phone
			// number for the code request.
			if (v.getId() == R.id.btn_get) { // 获取验证码
				if (editName.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.dyncode_msg);
				else{
					sendDynValidateCodeTask();
				}
			}
			else if(v.getId() == R.id.register){ // 注册
				// The checks run in order and the first failure shows its message and stops. For
				// example, a 5-character password gives register_invalid_pwdwei, "123456"
				// confirmed as "123457" gives register_invalid_pwd2, and the verification code is
				// checked last.
				if (editName.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.register_invalid_name);
				else if (editPwd.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.register_invalid_pwd);
				else if (editPwd.getText().toString().length() < 6)
					UIUtils.showMsg(cxt, R.string.register_invalid_pwdwei);
				else if (editFPwd.getText().toString().equals(""))
					UIUtils.showMsg(cxt, R.string.register_invalid_fpwd);
				else if (editFPwd.getText().toString().length() < 6)
					UIUtils.showMsg(cxt, R.string.register_invalid_pwdwei);
				else if (!editFPwd.getText().toString().equals(editPwd.getText().toString()))
					UIUtils.showMsg(cxt, R.string.register_invalid_pwd2);
				else if (editDynCode.getText().toString().equals(""))// 空验证码
					UIUtils.showMsg(cxt, R.string.register_invalid_code);
				else
					sendRegisterTask();
			}
			else {
				// The null check lets the dialog be cancelled even when setHandler was never
				// called.
				dismiss();
				if(handler != null)
					handler.sendMessage(handler.obtainMessage(108));
			}
		}
	};

	public RegisterDialog(Context context) {
		super(context, R.style.myDialogTheme);
		logger.e("=============RegisterDialog init===================");

		cxt = context; // 获取上下文
		
		window = getWindow();
		window.setContentView(R.layout.register_dialog);

		// 取消按钮
		btn_cancel = (Button) window.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(onClick);
		
		// 注册按钮
		btn_register = (Button) window.findViewById(R.id.register);
		btn_register.setOnClickListener(onClick);
		
		// 获取验证码按钮
		btn_get = (Button) window.findViewById(R.id.btn_get);
		btn_get.setOnClickListener(onClick);
		
		editDynCode = (EditText) window.findViewById(R.id.edit_verification_code);
		editName = (EditText) window.findViewById(R.id.edit_name);
		editPwd = (EditText) window.findViewById(R.id.edit_pwd);
		editFPwd = (EditText) window.findViewById(R.id.edit_fpwd);

		// Prefills the name field with the device's phone number.
		String phoneNumber = Utils.getPhoneNumber(cxt);
		editName.setText(phoneNumber);
	}

	public RegisterDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLoginHandler(Handler handler) {
		loginHandler = handler;
	}
	
	private void sendDynValidateCodeTask() {

		// request url
		String reqUrl = "http://service.example/mobile_ft/basement/sendDynValidateCode.msp?phoneNum="
			+ Uri.encode(editName.getText().toString()) + "&uuid=" + Contants.UUID + "&phoneType=Android";

		dynValidateCodeTask = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_DYNCODE, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);

		dynValidateCodeTask.setTaskBindingHandler(dynValidateCodeHandler);
		Controller.getInstance().execute(dynValidateCodeTask);
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the dialog, so responses
	 * are handled on that thread.
	 */
	private Handler dynValidateCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Whatever the result value, the server's message is shown. Other message types skip
			// straight to hiding the progress dialog.
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE: {
				Object obj = msg.obj;
				if(obj != null){
					HashMap<String, Object> dataMap = (HashMap<String, Object>) obj;
					if(dataMap.get("result") != null){
						Boolean b = (Boolean)dataMap.get("result");

						String message = (String)dataMap.get("message");
						logger.e("=========message========" + message);
						UIUtils.showMsg(cxt, message);
					}
				}
				break;
			}
			default:
				break;
			}
			// This runs for every message type, so the progress dialog is also hidden on errors.
			Controller.getInstance().dismissProcessDialog();
		}
	};

	private void sendRegisterTask() {

		// Stored for sendLoginTask, which takes its credentials from these fields instead of the
		// EditTexts.
		name = editName.getText().toString();
		pwd = editPwd.getText().toString();
		// request url
		String reqUrl = "http://service.example/mobile_ft/basement/register.msp?userName="
			+ Uri.encode(editName.getText().toString()) + "&password="
			+ Uri.encode(editPwd.getText().toString()) +"&dynamicCode=" + Uri.encode(editDynCode.getText().toString()) 
			+ "&uuid=" + Contants.UUID;

		logger.d("register request : " + name);
		HttpBindingAsyncTask task = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_REGISTER, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		task.setTaskBindingHandler(registerHandler);
		Controller.getInstance().execute(task);
	}
	
	private Handler registerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A network failure shows the generic net_error text, and the dialog stays open so the
			// user can retry.
			case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL: {
				String message = cxt.getString(R.string.net_error);
				UIUtils.showMsg(cxt, message);
				break;
			}
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE: {
				Object obj = msg.obj;
				if(obj != null){
					HashMap<String, Object> dataMap = (HashMap<String, Object>) obj;
					if(dataMap.get("result") != null){
						Boolean result = (Boolean)dataMap.get("result");
						String message = (String)dataMap.get("message");
						logger.e("=========message========" + message);
						UIUtils.showMsg(cxt, message);
						// The login starts only when the server reports true. On false the message
						// is shown and the dialog stays open.
						if(result){
							//注册成功 ，使用注册信息登录
							dismiss();
							sendLoginTask();
						}
					}
				}
				break;
			}
			default:
				break;
			}
			Controller.getInstance().dismissProcessDialog();
		}
	};

	private void sendLoginTask(){
		
		// Returns without sending anything if no non-empty credentials have been captured, for
		// example before any register request.
		if(name == null || pwd == null || name.length()<=0 || pwd.length()<=0)
			return;
		
		logger.i("sendLoginTask : " + name + " " + Contants.UUID);
		// 请求URL
		String reqUrl = "http://service.example/mobile_ft/basement/login.msp?userName="
				+ Uri.encode(name) + "&password=" + Uri.encode(pwd) + "&uuid=" + Contants.UUID;
		// The login result goes to loginHandler, not to handler.
		loginTask = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET, GlobalSetting.JSON_LOGIN, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		loginTask.setTaskBindingHandler(loginHandler);
		// 执行登陆异步任务
		Controller.getInstance().execute(loginTask);
	}
}
