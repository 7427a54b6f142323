/*
 * Hosts the app's HTML pages in one WebView between a top bar and a bottom tab grid, and routes
 * page calls to native plugins. onCreate hands this activity to the Controller and callback
 * singletons, builds the layout, registers the plugins listed in res/xml/plugins.xml in services,
 * then loads START_URL. The page calls DroidPluginBridge.exec. Synchronous actions answer as that
 * call's return value; the others run on a new thread and answer through sendJavascript, which
 * posts a javascript: URL to the UI thread. The account dialogs all report to accountHandler,
 * which stores login state; activity results and lifecycle events are passed on to the plugins.
 */
package com.calnolor.cpicmobilelife.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.http.BaseUserTask;
import com.calnolor.cpicmobilelife.cs.model.UserInfo;
import com.calnolor.cpicmobilelife.droidpluginapi.IPlugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PhonegapActivity;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;
import com.calnolor.cpicmobilelife.plugin.PluginJavascriptCallBack;
import com.calnolor.cpicmobilelife.ui.view.ForgetPwdDialog;
import com.calnolor.cpicmobilelife.ui.view.GridAdapter;
import com.calnolor.cpicmobilelife.ui.view.LoginDialog;
import com.calnolor.cpicmobilelife.ui.view.RegisterDialog;
import com.calnolor.cpicmobilelife.ui.view.TipPop;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.utils.UIUtils;
import com.calnolor.cpicmobilelife.zxing.client.android.CaptureActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：网页容器，页面通过桥调用插件
 * 
 */
public class MainActivity extends PhonegapActivity {

	/** 起始页 */
	public static final String START_URL = "file:///android_asset/www/index.html";
	/** 页面调用插件的桥在JavaScript中的名字 */
	public static final String BRIDGE_NAME = "DroidPluginBridge";
	/** 扫码请求码 (PluginJavascriptCallBack case 10) */
	public static final int REQUEST_TWO_DIM_CODE = 4;

	private MyLogger logger = MyLogger.getLogger();

	protected LinearLayout root;
	protected WebView webView;
	/**
	 * Maps each service name from plugins.xml to its plugin. It is filled in onCreate and then
	 * only read, including by the bridge on its own thread. HashMap order decides which plugin is
	 * asked first about URL loads.
	 */
	private final HashMap<String, IPlugin> services = new HashMap<String, IPlugin>();
	/**
	 * Only the plugin that most recently started an activity, or set itself here, gets
	 * onActivityResult. The field is never cleared, so that plugin also receives any later
	 * results.
	 */
	private IPlugin activityResultCallback = null;
	/**
	 * Held in a field so the click listeners, which are built before the dialog exists, can
	 * dismiss it.
	 */
	private Dialog logoutDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before any view is built, so dialogs and callbacks that go through these singletons
		// have this activity from the start.
		Controller.getInstance().setCxt(this);
		PluginJavascriptCallBack.getInstance().init(this);

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The first plugin that claims the URL stops the load; when none claims it, the
				// WebView loads it itself.
				for (IPlugin plugin : services.values()) {
					if (plugin.onOverrideUrlLoading(url)) {
						return true;
					}
				}
				return false;
			}
		});
		// Makes PluginBridge reachable from page script as DroidPluginBridge; only methods marked
		// @JavascriptInterface are exposed.
		webView.addJavascriptInterface(new PluginBridge(), BRIDGE_NAME);
		// Height 0 with weight 1 gives the WebView all the height the two bars leave.
		root.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// 顶部栏在页面之上，底部标签在页面之下
		root.addView(View.inflate(this, R.layout.top, null), 0);
		// Added without an index after the WebView, so it ends up last, below the page.
		root.addView(View.inflate(this, R.layout.bottom, null));
		setContentView(root);
		// Must run after setContentView because it looks up the bar views by id.
		initBars();

		// Plugins are registered before the first load, so the start page's first exec calls find
		// them.
		loadPlugins();
		loadUrl(START_URL);
	}

	/** Registers each plugin of res/xml/plugins.xml under its name. */
	private void loadPlugins() {
		XmlResourceParser xml = getResources().getXml(R.xml.plugins);
		try {
			int eventType = xml.getEventType();
			// Walks every parser event, and only <plugin> start tags count: <plugin name="x"
			// value="a.b.C"/> registers class a.b.C under service x. A parse error ends the walk,
			// and the plugins added so far stay.
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG
						&& "plugin".equals(xml.getName())) {
					addService(xml.getAttributeValue(null, "name"),
							xml.getAttributeValue(null, "value"));
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			// Closed in finally so the parser is released even when parsing fails.
			xml.close();
		}
	}

	@Override
	public void addService(String serviceType, String className) {
		try {
			// The class needs an accessible no-argument constructor. A class that fails to load or
			// construct is logged and left out, so exec answers CLASS_NOT_FOUND_EXCEPTION for that
			// name. A repeated name replaces the earlier plugin.
			IPlugin plugin = (IPlugin) Class.forName(className)
					.getDeclaredConstructor().newInstance();
			// Context and view are set before the plugin goes into services, so no exec can reach
			// a plugin that lacks them.
			plugin.setContext(this);
			plugin.setView(webView);
			services.put(serviceType, plugin);
		} catch (Exception e) {
			logger.e("plugin " + serviceType + " not loaded: " + e);
		}
	}

	@Override
	public void loadUrl(final String url) {
		// Posting to the UI thread lets plugins and the bridge's worker threads call this; the
		// WebView is touched only on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@Override
	public void sendJavascript(String statement) {
		// The statement runs by loading a javascript: URL, so it takes its turn with other posted
		// loads.
		loadUrl("javascript:" + statement);
	}

	@Override
	public void startActivityForResult(IPlugin command, Intent intent,
			int requestCode) {
		// The plugin is recorded before the activity starts, so the result is already routed when
		// onActivityResult comes back.
		this.activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(IPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	/** Sends a result that came off the UI thread to the page, unless there is none. */
	private void sendResult(PluginResult r, String callbackId) {
		// NO_RESULT means the plugin answers later through success or error itself, so nothing is
		// sent now.
		if (r.getStatus() == Status.NO_RESULT.ordinal()) {
			return;
		}
		// Only OK counts as success; every other status, JSON_EXCEPTION (8) for example, goes to
		// the error callback.
		if (r.getStatus() == Status.OK.ordinal()) {
			sendJavascript(r.toSuccessCallbackString(callbackId));
		} else {
			sendJavascript(r.toErrorCallbackString(callbackId));
		}
	}

	/**
	 * The page's one way to the plugins:
	 * DroidPluginBridge.exec(service, action, callbackId, argsJson).
	 */
	public class PluginBridge {
		/**
		 * @return a synchronous action's result as JSON; "" when the result
		 *         comes later through sendJavascript
		 */
		@JavascriptInterface
		public String exec(String service, final String action,
				final String callbackId, String argsJson) {
			// Runs on a WebView bridge thread, not the UI thread; services is only read here.
			final IPlugin plugin = services.get(service);
			if (plugin == null) {
				return new PluginResult(Status.CLASS_NOT_FOUND_EXCEPTION)
						.getJSONString();
			}
			final JSONArray args;
			try {
				// A null argument string is treated as an empty array; text that is not a JSON
				// array is answered with status 8.
				args = new JSONArray(argsJson == null ? "[]" : argsJson);
			} catch (JSONException e) {
				return new PluginResult(Status.JSON_EXCEPTION).getJSONString();
			}
			if (plugin.isSynch(action)) {
				// The plugin runs on this bridge thread, and its JSON is the value the page's exec
				// call returns.
				return plugin.execute(action, args, callbackId).getJSONString();
			}
			// Each asynchronous call gets its own thread, and its result reaches the page through
			// sendResult, which posts the callback to the UI thread.
			new Thread(new Runnable() {
				public void run() {
					sendResult(plugin.execute(action, args, callbackId),
							callbackId);
				}
			}).start();
			// An empty string tells the page to wait for its callback.
			return "";
		}
	}

	/** 底部标签: 名字、图标和起始页中对应部分的锚点 */
	private static final String[] TAB_NAMES = { "Home", "Insure", "Service", "Life", "More" };
	/**
	 * The three arrays are indexed by the same grid position and must stay the same length.
	 * Position 2, for example, shows Service and loads START_URL#service.
	 */
	private static final int[] TAB_ICONS = { R.drawable.nav_index_u, R.drawable.nav_insure_u,
			R.drawable.nav_service_u, R.drawable.nav_life_u, R.drawable.nav_more_u };
	private static final String[] TAB_PARTS = { "index", "insure", "service", "life", "more" };

	/** 顶部栏的注册按钮和底部标签 */
	private void initBars() {
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking while logged in does nothing.
				if (!GlobalSetting.isLogin) {
					RegisterDialog dialog = new RegisterDialog(MainActivity.this);
					// The register dialog sends both its own messages and the login it may start
					// to accountHandler.
					dialog.setHandler(accountHandler);
					dialog.setLoginHandler(accountHandler);
					dialog.show();
				}
			}
		});
		final GridAdapter tabs = new GridAdapter(this, TAB_NAMES, TAB_ICONS);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(tabs);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tab is highlighted first, then the start page is loaded at that tab's
				// anchor.
				tabs.setSelectViewBg(position);
				loadUrl(START_URL + "#" + TAB_PARTS[position]);
			}
		});
	}

	/** 登录、注册、忘记密码对话框的消息 */
	@SuppressLint("HandlerLeak")
	private Handler accountHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// msg.what picks the case. Login results and network failures come from the account
			// tasks, and the other codes come from the dialogs.
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE: { // 登录结果
				Controller.getInstance().dismissProcessDialog();
				// The unchecked cast expects the task's map with the keys result, userInfo and
				// message.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				UserInfo user = (UserInfo) map.get("userInfo");
				// The user is logged in only when result is true and a user came back; a failed
				// login still shows the server's message below.
				if (Boolean.TRUE.equals(map.get("result")) && user != null) {
					// The credentials go to Contants for later page requests and to MyPreference
					// so they outlast the process.
					GlobalSetting.isLogin = true;
					Contants.reqUrlArgsUserName = user.userName;
					Contants.reqUrlArgsPassword = user.password;
					Contants.reqUrlArgsProvince = user.province;
					Contants.reqUrlArgsCity = user.city;
					Contants.reqUrlArgsMsisdn = user.msisdn;
					MyPreference pref = MyPreference.getInstance(MainActivity.this);
					pref.storeUserName(user.userName);
					pref.storeLoginPwd(user.password);
					pref.storeAccessToms(user.AccessToms);
				}
				// Shown for a failed login as well as a successful one.
				UIUtils.showMsg(MainActivity.this, (String) map.get("message"));
				break;
			}
			case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL: // 网络失败
				Controller.getInstance().dismissProcessDialog();
				UIUtils.showMsg(MainActivity.this, R.string.net_error);
				break;
			case LoginDialog.FORGET_PASSWORD: {
				// The forgot-password dialog reports back here, and GET_PASSWORD_TO_LOGIN reopens
				// the login dialog.
				ForgetPwdDialog dialog = new ForgetPwdDialog(MainActivity.this);
				dialog.setHandler(accountHandler);
				dialog.show();
				break;
			}
			case ForgetPwdDialog.GET_PASSWORD_TO_LOGIN:
				showLoginDialog();
				break;
			// Codes that need no action here fall through to default.
			case 1000: // 取消登录
			case 108: // 注册或忘记密码框已关闭
			default:
				break;
			}
		}
	};

	/**
	 * 接收html信息 (PluginTopBar "topbar"): [标题] 或 [标题, 功能号, 提示文字, 秒数]；
	 * 提示在用户勾选"不再提示"前显示
	 */
	public void jsTransHtmlInfo(JSONArray info) {
		TextView title = (TextView) findViewById(R.id.title_top);
		try {
			// A one-element array only sets the title. Example: ["Home","f1","tip",3] sets the
			// title to Home and, unless the setting stored under key f1 is true, shows the tip for
			// f1 with 3 seconds. A JSONException, for an empty array say, is logged, and the steps
			// before it stay done.
			title.setText(info.getString(0));
			if (info.length() > 3 && !MyPreference.getInstance(this).getSetting(info.getString(1))) {
				TipPop tip = new TipPop(this);
				tip.setContent(info.getString(1), info.getString(2), info.getInt(3));
				// Centred in the window, using the title view only to reach the window.
				tip.showAtLocation(title, Gravity.CENTER, 0, 0);
				tip.readTimeToDisappear();
			}
		} catch (JSONException e) {
			logger.e(e);
		}
	}

	/** 未登录时显示登录框 (PluginTopBar "showlogin") */
	public void showLoginDialog() {
		LoginDialog dialog = new LoginDialog(this);
		// The result arrives at accountHandler's TASK_NOTIFY_DATA_RESPONSE case.
		dialog.setHandler(accountHandler);
		dialog.show();
	}

	/** 分享: the content and the URL through the system's share chooser */
	public void openShare(String platformType, String shareContents,
			String srcUrl) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// platformType only labels the chooser's title, and the user picks the target app. Content
		// A and url U give the text "A U".
		send.putExtra(Intent.EXTRA_TEXT, shareContents + " " + srcUrl);
		startActivity(Intent.createChooser(send, getString(R.string.menu_share)
				+ " " + platformType));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 扫码结果交给页面
		if (requestCode == REQUEST_TWO_DIM_CODE && resultCode == RESULT_OK
				&& intent != null) {
			// quote turns the scanned text into one JavaScript string literal, so quotes in it
			// cannot break the statement.
			sendJavascript("DroidPlugin.onTwoDimCode("
					+ JSONObject.quote(intent
							.getStringExtra(CaptureActivity.SCAN_RESULT))
					+ ");");
		}
		// Called for every result, including a scan already passed to the page above.
		IPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView's history; only at the first page does it ask before
			// exiting.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// 在首页时询问是否退出
				logoutDialog = UIUtils.showLogoutDialog(this,
						new View.OnClickListener() {
							public void onClick(View v) {
								logoutDialog.dismiss();
								UIUtils.exitMobileVideoIncludeNet(
										MainActivity.this, true);
							}
						}, new View.OnClickListener() {
							public void onClick(View v) {
								logoutDialog.dismiss();
							}
						}, null);
				logoutDialog.show();
			}
			// Back is always consumed here, so the default handler never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IPlugin plugin : services.values()) {
			// Plugins are always told multitasking is true here.
			plugin.onResume(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IPlugin plugin : services.values()) {
			plugin.onPause(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IPlugin plugin : services.values()) {
			plugin.onNewIntent(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Plugins are destroyed before super.onDestroy, while the activity and WebView are still
		// usable.
		for (IPlugin plugin : services.values()) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}
}
