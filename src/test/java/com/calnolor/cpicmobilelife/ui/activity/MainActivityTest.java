/*
 * Exercises MainActivity as a web container. Each test takes the PluginBridge registered on the
 * WebView and calls it with a service name, an action, a callback id and a JSON argument string,
 * the way the page does. A call either returns a JSON result at once, or returns an empty string
 * and later loads a "javascript:" statement into the WebView. awaitJs and awaitCallback poll the
 * main looper for that statement and parse its result object. Some tests change static state:
 * getLogin restores the Contants fields it sets, and the back test avoids the exit button because
 * of a static thread pool.
 */
package com.calnolor.cpicmobilelife.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.StartActivity;
import com.calnolor.cpicmobilelife.alipay.MobileSecurePayer;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.utils.Contants;
import com.calnolor.cpicmobilelife.zxing.client.android.CaptureActivity;
import com.dradatra.cpic.main.Welcome;
import com.unionpay.upomp.lthj.util.PluginHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.InsurerBackend;
import stubserver.StubServers;

/** The web container: each plugin action called through the page's bridge, and the bridge's rules. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * This is the package name the tests install into Robolectric's package manager for the
	 * openwx, attewx and checkThird actions.
	 */
	private static final String WX = "com.tencent.mm";
	private MainActivity activity;
	private MainActivity.PluginBridge bridge;

	@Before
	public void setUp() {
		// The activity is started with the isIndex extra set to true and taken through setup().
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("isIndex", true)).setup().get();
		// The bridge is fetched as the page would find it, as the interface registered under
		// BRIDGE_NAME. A missing registration fails here.
		bridge = (MainActivity.PluginBridge) shadowOf(activity.webView)
				.getJavascriptInterface(MainActivity.BRIDGE_NAME);
	}

	/** Runs the main looper until the page has been sent a statement containing part. */
	private String awaitJs(String part) throws InterruptedException {
		// Tasks run one at a time, with the URL checked after each, so a statement cannot be
		// replaced by a later load unseen. When the looper is idle, a 10 ms sleep gives background
		// threads time to post. The limit is 500 rounds.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500; i++) {
			String url = shadowOf(activity.webView).getLastLoadedUrl();
			if (url != null && url.contains(part)) {
				return url;
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(10);
			}
		}
		// fail always throws. The return below only satisfies the compiler.
		fail("the page never got " + part + "; last: "
				+ shadowOf(activity.webView).getLastLoadedUrl());
		return null;
	}

	/** The result object of the callback statement the page got for callbackId. */
	private JSONObject awaitCallback(String kind, String callbackId) throws Exception {
		// The statement has the form DroidPlugin.kind("id",{...}), and the object lies between the
		// first comma and the last parenthesis. For example,
		// DroidPlugin.callbackSuccess("L1",{"status":1}) yields {"status":1}. Callback ids must
		// therefore contain no comma.
		String js = awaitJs("DroidPlugin." + kind + "(\"" + callbackId + "\",");
		return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
	}

	/** Lets a background action finish and runs what it posted. */
	private void settle() throws InterruptedException {
		// There is a fixed 300 ms wait before running the looper, and no polling, so slower
		// background work would be missed.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Installing makes the package visible to lookups. A launchable install also resolves the
	 * MAIN/LAUNCHER intent for that package, so a launch intent can be found.
	 */
	private void installWeChat(boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = WX;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = WX;
		shadowOf(activity.getPackageManager()).installPackage(info);
		if (launchable) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = WX;
			ri.activityInfo.name = WX + ".ui.LauncherUI";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WX), ri);
		}
	}

	@Test
	public void startPageIsLoaded() {
		assertEquals(MainActivity.START_URL, shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void getLoginSendsTheLoggedInUser() throws Exception {
		// The static fields are saved here and restored in finally, so other tests see the
		// original values even if an assertion fails.
		String[] kept = { Contants.reqUrlArgsUserName, Contants.reqUrlArgsPassword, Contants.reqUrlArgsCity };
		Contants.reqUrlArgsUserName = "alice";
		Contants.reqUrlArgsPassword = "secret1";
		Contants.reqUrlArgsCity = "Hangzhou";
		try {
			// An empty string returned means the answer comes later as a callback statement.
			assertEquals("", bridge.exec("PluginLoginInfo", "getLogin", "L1", "[]"));
			JSONObject r = awaitCallback("callbackSuccess", "L1");
			assertEquals(1, r.getInt("status"));
			assertTrue(r.getBoolean("keepCallback"));
			assertEquals("alice", r.getJSONObject("message").getString("userName"));
			assertEquals("secret1", r.getJSONObject("message").getString("password"));
			assertEquals("Hangzhou", r.getJSONObject("message").getString("city"));
		} finally {
			Contants.reqUrlArgsUserName = kept[0];
			Contants.reqUrlArgsPassword = kept[1];
			Contants.reqUrlArgsCity = kept[2];
		}
	}

	// As a new user: StartActivity, its version check, then the page's bridge
	@Test
	public void getVersionWritesTheVersionIntoThePage() throws Exception {
		// The servers are started and the backend reset so the login button can get through to
		// MainActivity. The loop then polls up to 1000 times, 10 ms apart, for the next started
		// activity.
		StubServers.start();
		InsurerBackend.reset();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btnLogin).performClick();
		Intent next = null;
		for (int i = 0; i < 1000 && next == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The MainActivity built in setUp is replaced by one built from the intent StartActivity
		// produced, along with its bridge.
		activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		bridge = (MainActivity.PluginBridge) shadowOf(activity.webView)
				.getJavascriptInterface(MainActivity.BRIDGE_NAME);

		// The single argument is the id of the page element that receives the version.
		bridge.exec("PluginClientVersion", "getVersion", "V1", "[\"ver\"]");
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// The version is written as "V" followed by the package's versionName into that element's
		// innerHTML.
		awaitJs("javascript:document.getElementById(\"ver\").innerHTML = \"V" + version + "\"");
	}

	// With a missing argument
	@Test
	public void checkThirdAnswersAtOnce() throws Exception {
		// checkThird answers synchronously, so the returned string is the result itself. It
		// reports false before the package is installed.
		JSONObject r = new JSONObject(bridge.exec("PluginCheckThird", "checkThird", "C1", "[\"" + WX + "\"]"));
		assertEquals(1, r.getInt("status"));
		assertFalse(r.getJSONObject("message").getBoolean("result"));
		// A non-launchable install is enough for checkThird to report true.
		installWeChat(false);
		r = new JSONObject(bridge.exec("PluginCheckThird", "checkThird", "C2", "[\"" + WX + "\"]"));
		assertTrue(r.getJSONObject("message").getBoolean("result"));
		// Empty arguments produce a JSON_EXCEPTION status, compared by its ordinal.
		r = new JSONObject(bridge.exec("PluginCheckThird", "checkThird", "C3", "[]"));
		assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), r.getInt("status"));
	}

	@Test
	public void datePickerSendsThePickedDateAndRefusesOthers() throws Exception {
		// The second argument is the latest date the picker allows, as the refused update below
		// shows.
		assertEquals("", bridge.exec("PluginDatePicker", "showdtpicker", "D1",
				"[\"start\",\"2030-12-31\",\"2020-01-01\",\"0\"]"));
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		// Months are zero-based, so 5 here is June and comes back as "2025-06-15".
		picker.updateDate(2025, 5, 15);
		picker.updateDate(2031, 0, 1); // after maxDate: refused
		assertEquals(2025, picker.getYear());
		dialog.findViewById(R.id.dialog_positive_button).performClick();
		JSONObject r = awaitCallback("callbackSuccess", "D1");
		assertTrue(r.getBoolean("keepCallback"));
		assertEquals("start", r.getJSONObject("message").getString("id"));
		assertEquals("2025-06-15", r.getJSONObject("message").getString("date"));
	}

	@Test
	public void openwxOpensWeChat() throws Exception {
		installWeChat(true);
		bridge.exec("PluginMicroMsg", "openwx", "W1", "[]");
		settle();
		// This activity is started through the application context, so it is read from the
		// application's shadow, not the activity's.
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(WX, started.getComponent().getPackageName());
	}

	@Test
	public void openwxToastsWhenWeChatIsMissingOrCannotOpen() throws Exception {
		// If the package is not installed, the toast is the install error. Once installed but not
		// launchable, it is the open error.
		bridge.exec("PluginMicroMsg", "openwx", "W1", "[]");
		settle();
		assertEquals(activity.getString(R.string.wx_install_error), ShadowToast.getTextOfLatestToast());
		installWeChat(false);
		bridge.exec("PluginMicroMsg", "openwx", "W2", "[]");
		settle();
		assertEquals(activity.getString(R.string.wx_open_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attewxOpensTheUrl() throws Exception {
		installWeChat(true);
		bridge.exec("PluginMicroMsg", "attewx", "W3", "[\"http://www.example.com/wx\"]");
		settle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/wx", started.getDataString());
		// The callback is kept, not answered at once.
		assertFalse(String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).contains("W3"));
	}

	@Test
	public void attewxWithoutWeChatOnlyToasts() throws Exception {
		// checkActivities(true) makes startActivity throw when nothing resolves the intent. The
		// view intent therefore fails, and the action only shows a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		bridge.exec("PluginMicroMsg", "attewx", "W4", "[\"weixin://qr/example\"]");
		settle();
		assertEquals(activity.getString(R.string.wx_install_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void payShowsThePayingDialogThenTheUnpaidResult() throws Exception {
		// The arguments are the pay channel "ali" followed by the order string, which must reach
		// the payer unchanged.
		String order = "out_trade_no=\"1001\"&total_fee=\"0.01\"";
		assertEquals("", bridge.exec("PluginDefray", "pay", "P1", new JSONArray().put("ali").put(order).toString()));
		settle();
		assertEquals(order, MobileSecurePayer.lastOrder);
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Two dialogs are shown: the second-to-last is the paying dialog and the latest is the
		// result.
		TextView paying = (TextView) shown.get(shown.size() - 2).findViewById(R.id.text1);
		assertEquals("正在支付", paying.getText().toString());
		// light text on the dialog's dark background
		assertEquals(Color.WHITE, paying.getCurrentTextColor());
		ImageView img = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgRst);
		// The result dialog shows end_fail, the unpaid outcome.
		assertEquals(R.drawable.end_fail, shadowOf(img.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unionPayLaunchesThePluginWithTheDecodedOrder() throws Exception {
		// The order is URL-encoded XML and must arrive decoded. The second argument, 1, is the
		// value the test expects lastTest() to report as true.
		bridge.exec("PluginUnionPayCode", "openUnionPayCode", "U1", "[\"%3Cinfo%3E1001%3C%2Finfo%3E\",1]");
		awaitCallback("callbackSuccess", "U1");
		// The looper is run after the callback so the plugin launch posted with it also runs.
		ShadowLooper.idleMainLooper();
		assertEquals("<info>1001</info>", PluginHelper.lastXml());
		assertTrue(PluginHelper.lastTest());
		assertEquals("cmd_pay_plugin", PluginHelper.lastBundle.getString("action_cmd"));
		assertEquals(activity, PluginHelper.lastActivity);
	}

	@Test
	public void twoDimCodeScanResultReachesThePage() throws Exception {
		bridge.exec("PluginTwoDimCode", "openTwoDimCode", "T1", "[]");
		settle();
		// The scanner is started for result with REQUEST_TWO_DIM_CODE. The result is fed back with
		// the SCAN_RESULT extra.
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUEST_TWO_DIM_CODE, forResult.requestCode);
		shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK,
				new Intent().putExtra(CaptureActivity.SCAN_RESULT, "policy 1001"));
		// The scan text is sent to DroidPlugin.onTwoDimCode, not to the T1 callback.
		awaitJs("DroidPlugin.onTwoDimCode(\"policy 1001\");");
	}

	@Test
	public void openShareSharesContentAndUrl() throws Exception {
		// The arguments are the channel, the text and the URL. The chooser title contains the
		// channel, and EXTRA_TEXT is the text, a space, then the URL.
		bridge.exec("PluginShareCode", "openShare", "S1", "[\"sms\",\"Have a look\",\"http://www.example.com/\"]");
		settle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString().contains("sms"));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Have a look http://www.example.com/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openExploreCodeOpensTheSurveyModule() throws Exception {
		bridge.exec("PluginOpenExploreCode", "openExploreCode", "E1", "[]");
		settle();
		assertEquals(Welcome.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// With a missing argument
	@Test
	public void openStartChromeOpensTheUrl() throws Exception {
		// With no URL argument nothing is started, and no error reaches the test.
		bridge.exec("PluginStartChrome", "openStartChrome", "B1", "[]");
		settle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		bridge.exec("PluginStartChrome", "openStartChrome", "B2", "[\"http://www.example.com/\"]");
		settle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/", started.getDataString());
	}

	// Bridge rules
	@Test
	public void unknownActionsAnswerAsTheirPluginSays() throws Exception {
		// only checkThird itself is synchronous
		assertEquals("", bridge.exec("PluginCheckThird", "nosuch", "X1", "[]"));
		// An unknown action on PluginCheckThird answers success with an empty message and does not
		// keep the callback.
		JSONObject r = awaitCallback("callbackSuccess", "X1");
		assertEquals(1, r.getInt("status"));
		assertEquals("", r.getString("message"));
		assertFalse(r.getBoolean("keepCallback"));
	}

	@Test
	public void noResultSendsNothing() throws Exception {
		// An unknown action on PluginLoginInfo, and getVersion with no element id, both load
		// nothing. The last URL therefore stays START_URL.
		bridge.exec("PluginLoginInfo", "nosuch", "N1", "[]");
		bridge.exec("PluginClientVersion", "getVersion", "N2", "[]"); // no element id
		settle();
		assertEquals(MainActivity.START_URL, shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void unknownServiceOrBadArgumentsAnswerAnError() throws Exception {
		// An unknown service answers CLASS_NOT_FOUND_EXCEPTION at once. An argument string that is
		// not JSON answers JSON_EXCEPTION.
		assertEquals(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION.ordinal(),
				new JSONObject(bridge.exec("NoSuchPlugin", "x", "Z1", "[]")).getInt("status"));
		assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(),
				new JSONObject(bridge.exec("PluginCheckThird", "checkThird", "Z2", "not json")).getInt("status"));
	}

	/** A plugin that fails off the UI thread and records what it is handed. */
	public static class FailingPlugin extends Plugin {
		/**
		 * These fields are static because the bridge creates its own FailingPlugin instance from
		 * the class name, so the test can only read back through static state.
		 */
		static Thread ranOn;
		static int resultCode;

		@Override
		public PluginResult execute(String action, JSONArray args, String callbackId) {
			ranOn = Thread.currentThread();
			return new PluginResult(PluginResult.Status.ERROR, "broken");
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			FailingPlugin.resultCode = resultCode;
		}
	}

	@Test
	public void asyncErrorGoesToTheErrorCallbackAndResultsToTheCallbackPlugin() throws Exception {
		// The plugin is registered by class name under the service name "Failing", and the bridge
		// instantiates it.
		activity.addService("Failing", FailingPlugin.class.getName());
		assertEquals("", bridge.exec("Failing", "any", "F1", "[]"));
		JSONObject r = awaitCallback("callbackError", "F1");
		assertEquals("broken", r.getString("message"));
		// A plugin's execute runs off the main thread, as the recorded thread shows.
		assertNotEquals(Looper.getMainLooper().getThread(), FailingPlugin.ranOn);

		// Activity results are forwarded to the plugin set as the result callback. The request
		// code 9 is not checked; the result code 77 is.
		activity.setActivityResultCallback(new FailingPlugin());
		shadowOf(activity).callOnActivityResult(9, 77, null);
		assertEquals(77, FailingPlugin.resultCode);
	}

	@Test
	public void backGoesBackInThePageThenAsksWhetherToLeave() {
		// When the page can go back, the back key calls goBack once and shows no dialog.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

		shadowOf(activity.webView).setCanGoBack(false);
		// When the page cannot go back, the back key shows the exit dialog instead.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialogContentExit),
				((TextView) dialog.findViewById(R.id.text2)).getText().toString());
		// Cancel stays. (OK is not clicked here: it releases Controller's thread pool, which is
		// static and would stay shut down for every later test in this JVM.)
		dialog.findViewById(R.id.dialog_negative_button).performClick();
		// Cancel dismisses the dialog and the activity is not finishing.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
}
