/*
 * Serves as the launch screen: it shows login and contact buttons, loads promotion info for the
 * third button, and gates entry to MainActivity behind a server version check. The login button's
 * check reply reaches uiHandler, which either continues to MainActivity or opens a managed confirm
 * dialog (id 100). Confirming starts an APK download whose progress, errors and completion come
 * back through updateHandler; those feed the progress dialog (103) and the single-button alert
 * (104). Dialog content is passed through instance fields set just before showDialog, so those
 * fields must be filled before each dialog id is shown. The fields dataMap and updateType are
 * shared by the handlers.
 */
package com.calnolor.cpicmobilelife;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.omniture.AppMeasurement;
import com.calnolor.cpicmobilelife.baidutongji.UpdateDialog;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.http.BaseUserTask;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;
import com.calnolor.cpicmobilelife.cs.http.UpdatedAysncTask;
import com.calnolor.cpicmobilelife.cs.model.Cache;
import com.calnolor.cpicmobilelife.ui.activity.MainActivity;
import com.calnolor.cpicmobilelife.ui.view.CMCCDialog;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.utils.UIUtils;
import com.calnolor.cpicmobilelife.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the update-check listeners so the statistics SDK's update check in initBaiduTongji
 * reports back to checkUpdateResponse on this activity.
 */
public class StartActivity extends Activity implements CheckUpdateListener,
		PostChoiceListener {
	private Button btnLogin = null;
	private Button btnTel1 = null;
	private Button btnTel2 = null;
	private Button btnTel3 = null;
	private Button btnCelebrate = null;
	private Context cxt = null;

	private static final MyLogger logger = MyLogger.getLogger();
	
	private AppMeasurement appMeasurement;
	
	/**
	 * Switch point for the register link; SimpleDateFormat is lenient by default, so hour 24 rolls
	 * over to midnight at the start of the following day.
	 */
	private static final String ACTIVITY_DATE = "2012-12-31 24:00:00";
	/**
	 * Index 0 is stored as the register URL before ACTIVITY_DATE and index 1 from then on; index 1
	 * has no scheme, and the btnTel3 handler adds one.
	 */
	private static final String[] ACTIVITY_URL = {"http://campaign.example/wap201210/","www.insurer.example"};
	
	
	/**
	 * Download task built by sendUpdateRequest; it reports to updateHandler.
	 */
	private UpdatedAysncTask update_task = null;
	/**
	 * Set only when showUpdateDialog builds dialog 103, and then updated by progress messages.
	 */
	private TextView pTextView = null;
	private ProgressBar pProcess = null;
	/**
	 * Holds whichever CMCCDialog was built most recently, so onResume can show it again.
	 */
	private CMCCDialog dialog = null;
	/**
	 * 0 means no update, 1 optional, 2 forced; set by uiHandler and read later by updateHandler to
	 * choose between the 105 and 106 follow-up actions.
	 */
	private int updateType = 0;
	private String updateProgress = "0 / 0[kb]";
	/**
	 * Shared by celebrateHandler and uiHandler, so continueLogin reads the "cache" entry of
	 * whichever response arrived last.
	 */
	private HashMap<String, Object> dataMap = null;

	/**
	 * Text for the alert dialog (104), while msg below is a string resource id for the confirm
	 * dialog (100).
	 */
	private String message;
	private int msg;
	private String updatePath;
	private int fixBtn;// 唯一按钮，确定按钮
	private int cancelBtn;
	/**
	 * Confirm dialog type: 101 forced update or 102 optional update; passed to doConfirmInDialog
	 * and doCancelInDialog.
	 */
	private int type;
	/**
	 * Alert follow-up: 105 continues to MainActivity and 106 exits the app.
	 */
	private int action;
	private int icon;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String CLIENT_TYPE = "android";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Controller.getInstance().setCxt(this);
		cxt = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		logger.d("check celebrateTime ------ NOT OK");
		setContentView(R.layout.life_special);
		logger.d("int------ ");
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnTel1 = (Button) findViewById(R.id.btnTel1);
		btnTel2 = (Button) findViewById(R.id.btnTel2);
		btnTel3 = (Button) findViewById(R.id.btnTel3);

		btnLogin.setOnClickListener(onLoginClickListener);
		btnTel1.setOnClickListener(onClickListener);
		btnTel2.setOnClickListener(onClickListener);
		btnTel3.setOnClickListener(onClickListener);
		
		// A launch that came from a push skips the version check and promotion request: the flag
		// is cleared so it acts once, MainActivity opens and this screen finishes.
		if (CPICPApplication.isComePush) {
			Intent intent = new Intent();
			CPICPApplication.isComePush = false;
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			updateCelebrateTime();
			
			appMeasurement = Utils.initAppMeasurement(getApplication());
			
			app_onPageLoad();
		}

		// 百度推广统计
		initBaiduTongji();
	}

	/**
	 * 初始化百度统计方法--
	 */
	private void initBaiduTongji() {
		StatService.setAppChannel(this, "insurer", true);// 设置渠道，如果设置成
														// true，就自动生成激活报告；如果设置成false，则不会自动生成激活报告。
		StatService.setOn(this, 1);// 开启bug错误统计
		StatService.setDebugOn(true);
		// Both listeners are this activity, so the update check's result arrives at
		// checkUpdateResponse and the update dialog's choice at PostUpdateChoiceResponse.
		mCheckUpdateListener = this;
		this.mPostUpdateChoiceListener = this;
		baiduUpdateDialog = new UpdateDialog(this, "TestAppName",
				mPostUpdateChoiceListener);

		// StatUpdateAgent.setTestMode(); // 仅供测试使用, 上线前请注释!!!
		StatUpdateAgent.checkUpdate(cxt, true, mCheckUpdateListener);
	}

	private CheckUpdateListener mCheckUpdateListener;
	private PostChoiceListener mPostUpdateChoiceListener;
	private UpdateDialog baiduUpdateDialog;

    /**
     * app  页面统计
     */
    public void app_onPageLoad() {
        // Runs on a background thread with the same text in all four tracking fields;
        // appMeasurement must already be set, which onCreate does just before calling this.
        new Thread(){
            public void run() {
                 appMeasurement.pageName = "E保通进入页面";
                 appMeasurement.channel = "E保通进入页面";
                 appMeasurement.prop4 = "E保通进入页面";
                 appMeasurement.campaign = "E保通进入页面";
                 appMeasurement.track();
            }
        }.start();
    }
	@Override
	protected void onDestroy() {
		logger.i("onDestroy");
		super.onDestroy();
	}

	/**
	 * Handles the promotion-info reply requested by updateCelebrateTime; if obj is not a non-empty
	 * map, or "result" does not parse as true (case-insensitive), nothing is stored.
	 */
	Handler celebrateHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			Object obj = msg.obj;
			if (obj != null) {
				dataMap = (HashMap<String, Object>) obj;
				if (dataMap != null && dataMap.size() > 0) {
					boolean result = Boolean.parseBoolean(dataMap.get("result").toString());
					if(result) {
						// The time, site URL and register URL are stored only when a "time" key is
						// present; absent keys store whatever get returns for them.
						if(dataMap.containsKey("time")) {
							String time = (String) dataMap.get("time");
							String url = (String) dataMap.get("ecpicUrl");
							String regUrl = (String) dataMap.get("registUrl");
							
							logger.d("time = " + time);
							logger.d("url = " + url);
							logger.d("regUrl = " + regUrl);
							
							MyPreference.getInstance(StartActivity.this).storeCelebrateTime(time);
							MyPreference.getInstance(StartActivity.this).storeECPICUrl(url);
							MyPreference.getInstance(StartActivity.this).storeRegUrl(regUrl);
							// The register URL from the reply is overwritten right away by a fixed
							// link chosen by the current time, for example index 0 for any moment
							// before ACTIVITY_DATE; if parsing fails the reply's URL is kept.
							try {
								Date activityDate = dateFormat.parse(ACTIVITY_DATE);
								if(System.currentTimeMillis() >= activityDate.getTime()) {
									MyPreference.getInstance(StartActivity.this).storeRegUrl(ACTIVITY_URL[1]);
								} else {
									MyPreference.getInstance(StartActivity.this).storeRegUrl(ACTIVITY_URL[0]);
								}
							} catch (ParseException e) {
								logger.e(e);
							}
							
							
						}
						
						
					}
				}
			}
		}
	};

	/**
	 * Sends a GET for the promotion info with the live cache type; the reply goes to
	 * celebrateHandler.
	 */
	private void updateCelebrateTime() {
		String reqUrl = "http://wap.insurer.example/mobile_ft/service/getCelebrationInfo.msp?paramCode=01";
		logger.toSDFile(reqUrl);
		logger.d("check celerate reqUrl ------ " + reqUrl);
		HttpBindingAsyncTask task = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET,
				GlobalSetting.JSON_CELEBRATE, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_LIVE);
		task.setTaskBindingHandler(celebrateHandler);
		Controller.getInstance().execute(task);
	}

	/**
	 * Sends the client type and current version to the version check; the reply or failure is
	 * handled by uiHandler.
	 */
	View.OnClickListener onLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String version = Utils.getClientVersion();
			String reqUrl = "http://wap.insurer.example/mobile_ft/basement/checkVersion.msp?clientType=" + CLIENT_TYPE
					+ "&version=" + version;

			logger.d("request url = " + reqUrl);
			HttpBindingAsyncTask task = new HttpBindingAsyncTask(HttpBindingAsyncTask.GET,
					GlobalSetting.JSON_TYPE_CHECK_VERSION, reqUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
			task.setTaskBindingHandler(uiHandler);
			Controller.getInstance().execute(task);
		}
	};

	/**
	 * Routes the three contact buttons by view id; the first two open the dialer with a number
	 * filled in, without placing the call.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnTel1) {
				try {
					// Only the first phone button records a click with the analytics object before
					// dialling.
					Utils.buttonClick(appMeasurement, "5550100");
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + "5550100"));
					StartActivity.this.startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					logger.e(e.getMessage());
				}
			} else if (id == R.id.btnTel2) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + "5550123"));
					StartActivity.this.startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					logger.e(e.getMessage());
				}
			} else if (id == R.id.btnTel3) {
				// Opens the register URL that celebrateHandler stored; if none is stored or it is
				// empty, the click does nothing.
				String url = MyPreference.getInstance(StartActivity.this).getRegUrl();
				logger.e("onClickListener : go to celebrate register web site" + url);
				if (url != null && !"".equals(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = null;
					if (url.indexOf("http://") == -1) {
						content_url = Uri.parse("http://" + url);
					} else {
						content_url = Uri.parse(url);
					}
					intent.setData(content_url);
					StartActivity.this.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Back ends the whole process instead of only finishing this activity; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the version-check reply: a successful reply with type 1 or 2 asks the user to
	 * update, and replies that fail or carry no data go on to MainActivity.
	 */
	@SuppressWarnings("unchecked")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			logger.d("StartActivity uiHandler:" + msg.what);
			switch (msg.what) {
				case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:// 手机客户端升级
					Object obj = msg.obj;
					if (obj != null) {
						dataMap = (HashMap<String, Object>) obj;
						if (dataMap.size() > 0) {
							boolean result = Boolean.parseBoolean(dataMap.get("result").toString());
							// updateType and clientUrl are read, and UPGRADE_URL is set globally,
							// before result is checked, so the download code later uses this
							// reply's URL.
							updateType = Integer.parseInt(dataMap.get("updateType").toString());
							logger.d("updateType:" + updateType);
							Contants.UPGRADE_URL = dataMap.get("clientUrl").toString();
							logger.d("UPGRADE_URL:" + Contants.UPGRADE_URL);
							if (result) {
								Controller.getInstance().dismissProcessDialog();
								// Type 1 opens the optional confirm dialog (102) and type 2 the
								// forced one (101); any other value only dismisses the progress
								// dialog and leaves the user on this screen.
								switch (updateType) {
									case 0:// 不需要更新
										continueLogin();
										break;
									case 1:
										logger.e("update app flag is : 1");
										showConfirmDialogNoTitle(R.string.update_free, R.drawable.cmcc_dialog_question, R.string.update_yes,
												R.string.update_no, 102);
										break;
									case 2:
										logger.e("update app flag is : 2");
										showConfirmDialogNoTitle(R.string.update_force, R.drawable.cmcc_dialog_question, R.string.update_yes,
												R.string.update_no, 101);
										break;
								}
							} else {
								continueLogin();
							}
						} else {
							continueLogin();
						}

					}
					break;
				// A failed check still lets the user in: MainActivity opens with isIndex set, as
				// in continueLogin, but the cache is not purged.
				case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL:
					Controller.getInstance().dismissProcessDialog();
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, MainActivity.class);
					intent.putExtra("isIndex", true);
					startActivity(intent);
					StartActivity.this.finish();
					break;
			}
		}
	};

	/**
	 * Drives the download flow: installs a finished APK, updates the progress dialog, and turns
	 * each failure into a single-button alert whose follow-up depends on updateType.
	 */
	private Handler updateHandler = new Handler() {

		// These shadow the activity fields of the same names; when updateType is neither 1 nor 2
		// they keep the last values set, starting at null and -1.
		String message = null;
		int action = -1;

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			logger.d("updateHandler msg " + msg.what);
			switch (msg.what) {
				case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:// 下载完成，更新应用
					if (msg.obj != null) {
						File apkFile = (File) msg.obj;
						if (apkFile != null && apkFile.exists()) {
							// Files of 10 bytes or less get the failure dialog of a failed
							// download. Exceptions from the install are only logged, so the
							// download dialog stays up then.
							if (apkFile.length() > 10) {
								try {
                                    String apkPath = apkFile.getAbsolutePath();
                                    // Installs only an archive that hasSameSignature accepts; any
                                    // other file is deleted and handled as a connection error,
                                    // which shows the failure alert.
                                    if (hasSameSignature(apkPath)) {
                                        UIUtils.installAPK(apkPath,StartActivity.this);
                                    } else {
                                        apkFile.delete();
                                        sendMessage(obtainMessage(BaseUserTask.TASK_NOTIFY_TASK_CONNECTION_ERROR, null));
                                    }
								} catch (Exception e) {
									logger.e(e);
								}
							} else {
								sendMessage(obtainMessage(BaseUserTask.TASK_NOTIFY_TASK_CONNECTION_ERROR, null));
							}
						}

					}
					break;
				case BaseUserTask.TASK_NOTIFY_TASK_CONNECTION_ERROR:// 下载失败显示错误
					// Closes the progress dialog before the alert; showDialog keeps the built
					// dialog, so a later download shows the same progress views again.
					dismissDialog(103);
					if (updateType == 1) {
						message = getString(R.string.update_failed);
						action = 105;
					} else if (updateType == 2) {
						message = getString(R.string.update_failed) + "\r\n" + getString(R.string.update_force_tip);
						action = 106;
					}
					showAlertDialogSingleButton(message, R.string.dialogConfirm, action);
					break;
				case BaseUserTask.TASK_NOTIFY_TASK_PUBLIC_PROGRESS:// 更新进度条显示
					if (msg.obj != null) {
						// Progress arrives as a list: item 0 is the text for the label and item 1
						// the percent for the bar, for example ["120 / 480[kb]", 25].
						ArrayList<Object> progress = (ArrayList<Object>) msg.obj;
						String updateStr = progress.get(0).toString();
						int percent = Integer.parseInt(progress.get(1).toString());
						pTextView.setText(updateStr);
						pProcess.setProgress(percent);
					}
					break;
				case BaseUserTask.TASK_NOTIFY_TASK_ERROR_NO_SDCARD:// 无SD卡
					if (updateType == 1) {
						message = getString(R.string.update_failed_no_sdcard);
						action = 105;
					} else if (updateType == 2) {
						message = getString(R.string.update_failed_no_sdcard) + "\r\n" + getString(R.string.update_force_tip);
						action = 106;
					}
					showAlertDialogSingleButton(message, R.string.dialogConfirm, action);
					break;
				case BaseUserTask.TASK_NOTIFY_TASK_ERROR_NO_SPACE:// 无SD卡空间
					if (updateType == 1) {
						message = getString(R.string.update_failed_no_space);
						action = 105;
					} else if (updateType == 2) {
						message = getString(R.string.update_failed_no_space) + "\r\n" + getString(R.string.update_force_tip);
						action = 106;
					}
					showAlertDialogSingleButton(message, R.string.dialogConfirm, action);
					break;
				case BaseUserTask.TASK_NOTIFY_TASK_FAILED_INVALID_ADD:// 非法地址
					if (updateType == 1) {
						message = getString(R.string.update_failed_invalid_add);
						action = 105;
					} else if (updateType == 2) {
						message = getString(R.string.update_failed_invalid_add) + "\r\n" + getString(R.string.update_force_tip);
						action = 106;
					}
					showAlertDialogSingleButton(message, R.string.dialogConfirm, action);
					break;
			}
		}

	};

	/**
	 * Accepts the archive only if it declares this app's package name and carries the same
	 * signature set as the installed app; lookup failures return false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] a = archive.signatures;
			Signature[] b = installed.signatures;
			// Equal, non-zero lengths are required, so an archive with signatures [A, B] against
			// installed [A] is rejected before the containment test.
			if (a == null || b == null || a.length == 0 || a.length != b.length) {
				return false;
			}
			// With equal lengths this checks that every archive signature is also in the installed
			// set, for example [A] against [A] gives true and [A] against [B] gives false.
			return Arrays.asList(b).containsAll(Arrays.asList(a));
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
			return false;
		}
	}

	/**
	 * Removes the expired entries listed in the check reply from the app database; exceptions go
	 * to the caller, which only logs them.
	 */
	private void checkCache(ArrayList<Cache> caches) throws Exception {
		logger.e("=========checkCache=====================");
		CPICPApplication.getInstance().getDatabaseImpl().deleteExpires(caches);
	}

	/**
	 * Stores the alert text, button and follow-up action in fields, then shows id 104;
	 * onCreateDialog builds that dialog from these fields.
	 */
	private void showAlertDialogSingleButton(String msg, int fixBtn,
			int action) {
		this.message = msg;
		this.fixBtn = fixBtn;
		this.action = action;
		showMyDialog(104);
	}

	/**
	 * Stores the confirm dialog's text, icon, buttons and type in fields before showing id 100,
	 * which showConfirmDialogNoTitle() reads.
	 */
	private void showConfirmDialogNoTitle(int msg, int icon, int fixBtn,
			int cancelBtn, int type) {
		this.msg = msg;
		this.icon = icon;
		this.fixBtn = fixBtn;
		this.cancelBtn = cancelBtn;
		this.type = type;
		showMyDialog(100);
	}

	public void showMyDialog(int dialogType) {
		try {
			showDialog(dialogType);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * Uses removeDialog rather than dismiss, so the next showDialog with this id rebuilds the
	 * dialog from the current fields.
	 */
	public void dismissMyDialog(int dialogType) {
		try {
			removeDialog(dialogType);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * Maps managed ids to builders: 100 confirm, 103 download progress, 104 alert; any other id
	 * keeps the default from super, normally null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
			case 100:
				dialog = showConfirmDialogNoTitle();
				break;
			case 104:
				dialog = showAlertDialogNoTitle();
				break;
			case 103:
				dialog = showUpdateDialog();
				break;
		}
		return dialog;
	}

	/**
	 * Assigns pTextView and pProcess, which progress messages update, and makes the dialog
	 * non-cancelable so the download cannot be dismissed by back.
	 */
	public Dialog showUpdateDialog() {
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_update,
				null);
		pTextView = (TextView) mView.findViewById(R.id.text_update);
		pTextView.setText(updateProgress);
		pTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		pProcess = (ProgressBar) mView.findViewById(R.id.updateBar);

		dialog = new CMCCDialog(this).setView(mView).setTitles(R.string.download_apk);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 版本不匹配不更新时
	 */
	@SuppressWarnings("unchecked")
	private void continueLogin() {
		// Purges expired cache entries when the shared reply carries a non-empty "cache" list,
		// then opens MainActivity with isIndex and finishes this screen.
		if (dataMap.containsKey("cache")) {
			ArrayList<Cache> caches = (ArrayList<Cache>) dataMap.get("cache");
			if (caches.size() > 0) {
				try {
					checkCache(caches);
				} catch (Exception e) {
					logger.d("continueLogin Exception:" + e);
				}
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		Controller.getInstance().dismissProcessDialog();
		intent.putExtra("isIndex", true);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Runs on confirm in dialog 100; a missing SD card turns into the no-card alert, and an empty
	 * UPGRADE_URL leaves no further dialog.
	 */
	public void doConfirmInDialog(int type) {
		switch (type) {
			case 101:
				// 下载新的版本，更新应用
				logger.e("test-----DIALOG_LOADING_FORCE_UPDATE--------");
				if (!Utils.canUpdateApk()) {// 无SD卡
					updateHandler.sendMessage(updateHandler.obtainMessage(
							BaseUserTask.TASK_NOTIFY_TASK_ERROR_NO_SDCARD, null));
				} else {
					if (Contants.UPGRADE_URL != null
							&& !"".equals(Contants.UPGRADE_URL)) {
						showMyDialog(103);
						sendUpdateRequest(Contants.UPGRADE_URL);
					}
				}
				break;
			case 102:
				// 可选更新
				logger.e("test-----DIALOG_LOADING_CHOOSE_UPDATE--------");
				if (!Utils.canUpdateApk()) {// 无SD卡
					updateHandler.sendMessage(updateHandler.obtainMessage(
							BaseUserTask.TASK_NOTIFY_TASK_ERROR_NO_SDCARD, null));
				} else {
					if (Contants.UPGRADE_URL != null && !"".equals(Contants.UPGRADE_URL)) {
						if (Contants.UPGRADE_URL.contains("http://") && Contants.UPGRADE_URL.endsWith(".apk")) {
							showMyDialog(103);
							sendUpdateRequest(Contants.UPGRADE_URL);
						} else {
							updateHandler.sendMessage(updateHandler.obtainMessage(
									BaseUserTask.TASK_NOTIFY_TASK_FAILED_INVALID_ADD, null));
						}
					}
				}
				break;
		}
	}

	/**
	 * Declining an optional update (102) continues to MainActivity; declining a forced one (101)
	 * exits the app.
	 */
	private void doCancelInDialog(int type) {
		logger.d("----cancel----");
		switch (type) {
			case 102:
				continueLogin();
				break;
			case 101:
				// 退出应用，停止服务
				UIUtils.exitMobileVideoIncludeNet(this,false);
				break;
		}
	}

	/**
	 * Both the button and cancelling run the same follow-up from action: 105 continues to
	 * MainActivity, 106 exits, and other values only close the alert.
	 */
	public Dialog showAlertDialogNoTitle() {
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_notitle,
				null);
		TextView mTextView = (TextView) mView.findViewById(R.id.text2);
		mTextView.setText(message);
		dialog = new CMCCDialog(this).setView(mView).setPositiveButton(fixBtn,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissMyDialog(104);
						if (action == 105) {
							continueLogin();
						}else if(action == 106){
                            UIUtils.exitMobileVideoIncludeNet(StartActivity.this,true);
                        }
					}
				}).setOnCMCCDialogCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						dismissMyDialog(104);
						if (action == 105) {
							continueLogin();
						}else if(action == 106){
                            UIUtils.exitMobileVideoIncludeNet(StartActivity.this,true);
                        }
					}
				});
		return dialog;
	}

	/**
	 * The confirm dialog uses the same layout as the alert but also sets the icon; a failure in
	 * doConfirmInDialog is only logged once the dialog has closed.
	 */
	public Dialog showConfirmDialogNoTitle() {
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_notitle,
				null);
		ImageView mImageView = (ImageView) mView.findViewById(R.id.icon);
		TextView mTextView = (TextView) mView.findViewById(R.id.text2);
		mImageView.setImageResource(icon);
		mTextView.setText(msg);
		dialog = new CMCCDialog(this).setView(mView).setPositiveButton(fixBtn,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissMyDialog(100);
						try {
							doConfirmInDialog(type);
						} catch (Exception e) {
							logger.e("Upgrade Failed:" + e.getMessage());
						}
					}
				}).setNegativeButton(cancelBtn, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissMyDialog(100);
				doCancelInDialog(type);
			}
		});
		// Not cancelable, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 发起更新请求
	 */
	public void sendUpdateRequest(String url) {
		if (url != null && !"".equals(url)) {
			// The local file name is the text after the last '/', for example "a/b/app.apk" gives
			// "app.apk"; a URL without '/' uses the whole string.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String path = Contants.UPK_DOWNLOAD_PATH + fileName;
			update_task = new UpdatedAysncTask(url, path);
			update_task.set_uiHandler(updateHandler);
			Controller.getInstance().executeUpdated(update_task);
		}

	}

	/**
	 * 百度推广更新回调
	 */
	@Override
	public void checkUpdateResponse(KirinCheckState stat,
			HashMap<String, String> mapResponse) {
		// Only a newer-version result acts, passing appurl and note to the update dialog; the
		// other states are only logged.
		if (stat == KirinCheckState.NEWER_VERSION_FOUND) {
			Log.d("demodemo", "KirinCheckState.NEWER_VERSION_FOUND"
					+ mapResponse.toString());
			String updateType = mapResponse.get("updatetype"); // 更新类型，"0"
			String note = mapResponse.get("note"); // 更新note，“此版本为XXXXX”
			String time = mapResponse.get("time");
			String appurl = mapResponse.get("appurl"); // 更新链接
			String appname = mapResponse.get("appname"); // 应用名称
			String version = mapResponse.get("version"); // 应用版本
			String buildid = mapResponse.get("buildid"); // build版本号
			String attach = mapResponse.get("attach"); // 属性 {"ignoreable":0} 定制dialog

			baiduUpdateDialog.doUpdate(appurl, note);

		} else if (stat == KirinCheckState.ALREADY_UP_TO_DATE) {
			Log.d("demodemo", "stat == KirinCheckState.ALREADY_UP_TO_DATE");
		} else if (stat == KirinCheckState.ERROR_CHECK_VERSION) {
			Log.d("demodemo", "KirinCheckState.ERROR_CHECK_VERSION");
		}
	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject choice) {
		// 点击选择的响应
	}

	@Override
	protected void onResume() {
		logger.i("onResume");

		// 重新显示已打开的对话框
		if (dialog != null && dialog.isShowing()) {
			// Dismissing and showing again redisplays the last-built dialog when the activity
			// resumes while that dialog is showing.
			dialog.dismiss();
			dialog.show();
		}
		super.onResume();
		// Pairs with StatService.onPause so the statistics SDK can time the visit to this screen.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 统计时长
		StatService.onPause(this);
	}


}
