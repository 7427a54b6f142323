/*
 * Drives MainActivity under Robolectric against servers started once for the class, covering
 * login, forgotten password, registration, the top bar tip and the bottom tabs. Each test rebuilds
 * the activity and clears the static login flag first, because GlobalSetting.isLogin outlives a
 * single test. Network replies arrive on other threads, so the helpers poll: await idles the main
 * looper between sleeps until a condition holds, and awaitDialog and awaitToast are built on it.
 * The page helper calls the activity's PluginBridge the way the web page would, with a callback id
 * and a JSON argument array. Each test uses its own phone number.
 */
package com.calnolor.cpicmobilelife.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.JsonUitl;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.model.UserInfo;
import com.calnolor.cpicmobilelife.ui.activity.MainActivity;
import com.calnolor.cpicmobilelife.utils.Contants;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountBackend;
import stubserver.StubServers;

/** The account dialogs, the top bar and the bottom tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
	private MainActivity activity;

	@BeforeClass
	public static void startServers() throws Exception {
		// Starts the servers that MainActivity's requests and AccountBackend's users go to.
		StubServers.start();
	}

	@Before
	public void openMain() {
		// A login left over from an earlier test would make the login checks below pass without
		// any work.
		GlobalSetting.isLogin = false;
		// setup() takes the activity through create, start and resume, so its views and dialogs
		// can be used at once.
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("isIndex", true)).setup().get();
	}

	/**
	 * Polls at most 750 times with 20 ms between tries, about 15 s of real time. Idling the main
	 * looper on each step runs the callbacks that network threads have posted. The final assert
	 * fails the test on timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the newest dialog is a showing one of this class. */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T awaitDialog(final Class<T> type) throws InterruptedException {
		// The newest dialog may be an earlier one that has since been dismissed, so both its type
		// and its showing state are required.
		await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		// The wait has just confirmed the type, so the unchecked cast matches.
		return (T) ShadowDialog.getLatestDialog();
	}

	private static void awaitToast(final String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the work that the click handler posted to the main thread, such as local toasts, so
		// callers can assert on it without waiting.
		ShadowLooper.idleMainLooper();
	}

	private void page(String service, String action, String args) {
		// PluginBridge is an inner class, so it is created through the activity; "cb1" is the
		// callback id the page would pass.
		activity.new PluginBridge().exec(service, action, "cb1", args);
	}

	/**
	 * Fills and submits whichever LoginDialog is showing, and returns it so callers can check
	 * whether it stayed open.
	 */
	private LoginDialog login(String name, String pwd) throws InterruptedException {
		LoginDialog d = awaitDialog(LoginDialog.class);
		type(d, R.id.edit_name, name);
		type(d, R.id.edit_pwd, pwd);
		click(d, R.id.login);
		return d;
	}

	@Test
	public void showLoginFromPageLogsInAndGetLoginReturnsTheUser() throws Exception {
		// Judging by the asserts, the last two values come back as the user's province and city.
		AccountBackend.addUser("13811110001", "secret1", "Zhejiang", "Hangzhou");
		page("PluginTopBar", "showlogin", "[]");
		login("13811110001", "secret1");
		await(() -> GlobalSetting.isLogin);
		assertEquals("Hangzhou", Contants.reqUrlArgsCity);
		assertEquals("13811110001", MyPreference.getInstance(activity).getUserName());
		page("PluginLoginInfo", "getLogin", "[]");
		// getLogin answers the page by loading a URL into the WebView, so the test waits for the
		// user's province to appear in that URL.
		await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).contains("Zhejiang"));
	}

	/** The page sits between the top bar and the tabs. */
	private WebView webView() {
		// Climbs from the title two levels up to the screen's container and takes its second
		// child, which depends on the layout keeping the page right after the top bar.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.title_top).getParent().getParent()).getChildAt(1);
	}

	@Test
	public void loginChecksEmptyFieldsShowsRefusalAndCancels() throws Exception {
		activity.showLoginDialog();
		// An empty password is refused locally, so the toast is already there after the click,
		// with no wait.
		LoginDialog d = login("13811110002", "");
		assertTrue(d.isShowing());
		assertEquals(activity.getString(R.string.login_invalid_name_pwd), ShadowToast.getTextOfLatestToast());
		// An unknown password gets past the local check, and the server's refusal arrives later as
		// a toast.
		login("13811110002", "nosuchuser");
		awaitToast("Wrong user name or password");
		assertFalse(GlobalSetting.isLogin);
		activity.showLoginDialog();
		d = awaitDialog(LoginDialog.class);
		click(d, R.id.cancel);
		assertFalse(d.isShowing());
	}

	@Test
	public void forgotPasswordSendsCodeResetsAndLogsInAgain() throws Exception {
		String phone = "13811110003";
		AccountBackend.addUser(phone, "forgotten", "", "");
		activity.showLoginDialog();
		click(awaitDialog(LoginDialog.class), R.id.forget_pwd);
		ForgetPwdDialog f = awaitDialog(ForgetPwdDialog.class);
		// "12345" fails the local phone-number check, so no code is requested.
		type(f, R.id.edit_name, "12345");
		click(f, R.id.btn_get);
		assertEquals(activity.getString(R.string.forget_invalid_name), ShadowToast.getTextOfLatestToast());
		type(f, R.id.edit_name, phone);
		click(f, R.id.btn_get);
		awaitToast("A verification code was sent to " + phone);
		Button get = (Button) f.findViewById(R.id.btn_get);
		// Right after the send, the button shows the countdown, starting at 179.
		assertEquals(activity.getString(R.string.get_auth_code, 179), get.getText().toString());
		// Close keeps the countdown for the next opening
		click(f, R.id.cancel);
		activity.showLoginDialog();
		click(awaitDialog(LoginDialog.class), R.id.forget_pwd);
		f = awaitDialog(ForgetPwdDialog.class);
		// The reopened dialog still has its button disabled, which shows the countdown outlived
		// the closed dialog.
		assertFalse(f.findViewById(R.id.btn_get).isClickable());
		type(f, R.id.edit_name, phone);
		// lastSms returns the code the backend last sent to this number.
		type(f, R.id.edit_verification_code, AccountBackend.lastSms(phone));
		click(f, R.id.sumbit);
		LoginDialog d = awaitDialog(LoginDialog.class);
		assertEquals(phone, ((EditText) d.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("", ((EditText) d.findViewById(R.id.edit_pwd)).getText().toString());
		// The test logs in with the SMS text as the password, so a reset must set the password to
		// what was sent.
		login(phone, AccountBackend.lastSms(phone));
		await(() -> GlobalSetting.isLogin);
	}

	@Test
	public void forgotPasswordRefusesAWrongCode() throws Exception {
		String phone = "13811110004";
		AccountBackend.addUser(phone, "keepthis", "", "");
		ForgetPwdDialog f = new ForgetPwdDialog(activity);
		f.show();
		type(f, R.id.edit_name, phone);
		click(f, R.id.btn_get);
		awaitToast("A verification code was sent to " + phone);
		// Prefixing "x" turns the real code into a wrong one.
		type(f, R.id.edit_verification_code, "x" + AccountBackend.lastSms(phone));
		click(f, R.id.sumbit);
		awaitToast("Wrong verification code");
		assertTrue(f.isShowing());
	}

	@Test
	public void registerFromTopBarThenLogsInAutomatically() throws Exception {
		String phone = "13811110005";
		activity.findViewById(R.id.register).performClick();
		RegisterDialog r = awaitDialog(RegisterDialog.class);
		type(r, R.id.edit_name, phone);
		click(r, R.id.btn_get);
		awaitToast("A verification code was sent to " + phone);
		type(r, R.id.edit_pwd, "a&b=c d#"); // reserved URL characters reach the server as typed
		type(r, R.id.edit_fpwd, "a&b=c d#");
		type(r, R.id.edit_verification_code, AccountBackend.lastSms(phone));
		click(r, R.id.register);
		await(() -> GlobalSetting.isLogin);
		assertEquals(phone, Contants.reqUrlArgsMsisdn);
		// The stored password keeps every character as typed.
		assertEquals("a&b=c d#", MyPreference.getInstance(activity).getLoginPwd());
		// Clears the flag set by the automatic login, so the manual login below has something to
		// prove.
		GlobalSetting.isLogin = false;
		activity.showLoginDialog();
		login(phone, "a&b=c d#");
		await(() -> GlobalSetting.isLogin);
	}

	@Test
	public void registerChecksPasswordsAndCode() throws Exception {
		String phone = "13811110006";
		activity.findViewById(R.id.register).performClick();
		RegisterDialog r = awaitDialog(RegisterDialog.class);
		type(r, R.id.edit_name, phone);
		// Both entries are five characters long, which the length check refuses before the match
		// check or the code is looked at.
		type(r, R.id.edit_pwd, "short");
		type(r, R.id.edit_fpwd, "short");
		type(r, R.id.edit_verification_code, "000000");
		click(r, R.id.register);
		assertEquals(activity.getString(R.string.register_invalid_pwdwei), ShadowToast.getTextOfLatestToast());
		// Seven characters each, accepted by the length check but different, so the match check
		// refuses them.
		type(r, R.id.edit_fpwd, "longer1");
		type(r, R.id.edit_pwd, "longer2");
		click(r, R.id.register);
		assertEquals(activity.getString(R.string.register_invalid_pwd2), ShadowToast.getTextOfLatestToast());
		type(r, R.id.edit_pwd, "longer1");
		// The code is requested only once the passwords pass, then a wrong one is submitted.
		click(r, R.id.btn_get);
		awaitToast("A verification code was sent to " + phone);
		type(r, R.id.edit_verification_code, "x");
		click(r, R.id.register);
		awaitToast("Wrong verification code");
		assertTrue(r.isShowing());
		assertFalse(GlobalSetting.isLogin);
	}

	@Test
	public void topbarShowsTitleAndTipUntilTicked() throws Exception {
		TextView title = (TextView) activity.findViewById(R.id.title_top);
		// Arguments: title, function id, tip text and 3, which the test treats as the seconds the
		// tip stays up (see the 3 s idle below).
		page("PluginTopBar", "topbar", "[\"My policies\",\"f7\",\"Tap a policy to open it\",3]");
		await(() -> "My policies".equals(title.getText().toString()));
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		assertEquals("Tap a policy to open it",
				((TextView) tip.getContentView().findViewById(R.id.htmltip)).getText().toString());
		// Advances the main looper's clock by 3 s, enough to run the tip's delayed hide.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(tip.isShowing());
		// ticking "don't show again" stops the tip of that function
		tip.getContentView().findViewById(R.id.checkBox1).performClick();
		page("PluginTopBar", "topbar", "[\"Claims\",\"f7\",\"Tap a policy to open it\",3]");
		await(() -> "Claims".equals(title.getText().toString()));
		// The same popup is still the latest one, so no new tip was created for "f7" after the box
		// was ticked.
		assertTrue(tip == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void tabShowsItsPartAndOnlyTheSelectedTabIsHighlighted() throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Lets the grid lay out its five tab views so the children exist.
		ShadowLooper.idleMainLooper();
		assertEquals(5, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Clicking tab 1 and then tab 3 checks that tab 1 returns to its unselected icon once tab
		// 3 is chosen.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.nav_insure_u, icon(grid, 1));
		assertEquals(R.drawable.nav_life_s, icon(grid, 3));
		// Tab 3 loads the page's "#life" part.
		assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("#life"));
	}

	private static int icon(GridView grid, int position) {
		ImageView v = (ImageView) grid.getChildAt(position).findViewById(R.id.imageView1);
		// Reads back the resource id the drawable was created from, so icons are compared as
		// resource ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loginReplyWithoutAnEncryptedPasswordStillLogsIn() throws Exception {
		// A login reply whose encriptPassword is null must still parse.
		String reply = "{\"result\":true,\"message\":\"Logged in\",\"canAccessToms\":false,\"encriptPassword\":null,"
				+ "\"userInfo\":{\"id\":\"1\",\"userName\":\"u1\",\"password\":\"p1\",\"msisdn\":\"\",\"province\":\"\","
				+ "\"city\":\"Hangzhou\",\"machineCode\":\"\",\"rigistDate\":\"\",\"birthDate\":\"\",\"gender\":\"\",\"email\":\"\","
				+ "\"idTypeName\":\"\",\"userRealName\":\"\",\"idCard\":\"\",\"idType\":\"\",\"status\":1}}";
		HashMap<String, Object> map = new HashMap<String, Object>();
		// parseJSON fills the map from the reply in the layout that JSON_LOGIN selects; userInfo
		// comes back as a UserInfo object.
		JsonUitl.parseJSON(reply.getBytes("UTF-8"), GlobalSetting.JSON_LOGIN, map);
		assertEquals(Boolean.TRUE, map.get("result"));
		UserInfo user = (UserInfo) map.get("userInfo");
		assertEquals("Hangzhou", user.city);
		assertNull(user.encriptPassword);
	}
}
