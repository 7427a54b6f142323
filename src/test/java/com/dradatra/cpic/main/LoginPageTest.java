/*
 * Drives the login screen against the stub survey servers and checks the result in the database
 * through SQLTools. Most tests register a fresh number in SurveyBackend, type number and code, tap
 * login and wait for the progress dialog to close before reading which screen was started and what
 * was stored. setUp starts the stub servers, sets the App instance and writes the first-run rows,
 * in that order, before any activity is built. The other tests cover the input checks, the
 * phone-number and time rules of ShareUtils, a reply cut short, the forgotten-code request and the
 * prefilled fields.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.util.Http_Manager;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Dialog_Progress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stubserver.StubServers;
import stubserver.SurveyBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		App.initAppInstance(RuntimeEnvironment.getApplication());
		SurveyFixture.afterFirstRun();
	}

	private static LoginPage open() {
		return Robolectric.buildActivity(LoginPage.class).setup().get();
	}

	/**
	 * Each input row is a compound widget, so the EditText is found inside it under the shared
	 * edit id; the row id alone does not reach the text.
	 */
	private static EditText field(LoginPage p, int id) {
		return (EditText) p.findViewById(id).findViewById(R.id.hcxw_widget_edittext_edit);
	}

	private static void type(LoginPage p, String phone, String code) {
		field(p, R.id.hcxw_main_loginPage_phoneNum).setText(phone);
		field(p, R.id.hcxw_main_loginPage_regNum).setText(code);
	}

	/** Types and taps login; returns the screen opened on success. */
	private static Intent login(LoginPage p, String phone, String code) throws Exception {
		// The dialog shown before the tap is kept so that the wait below ignores a progress dialog
		// left over from an earlier login on the same page.
		Dialog before = ShadowDialog.getLatestDialog();
		type(p, phone, code);
		p.findViewById(R.id.hcxw_main_loginPage_button).performClick();
		// The request runs off the main thread, so the wait is in two steps: first a new
		// Dialog_Progress must appear, then it must close; reading the intent before it closes
		// would be too early.
		SurveyFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof Dialog_Progress);
		Dialog progress = ShadowDialog.getLatestDialog();
		SurveyFixture.waitFor(() -> !progress.isShowing());
		// Gives null when the login was refused, because then no screen is started.
		return shadowOf(p).getNextStartedActivity();
	}

	@Test
	public void vipLoginIsStoredAndOpensMainThenTheSurvey() throws Exception {
		String phone = SurveyFixture.newPhone();
		// true makes this a VIP user, as the IsVIP value read back below shows; the code typed
		// must match the one given here.
		SurveyBackend.addUser(phone, "246810", true);
		Intent next = login(open(), phone, "246810");
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// The stored user row is read back as a Bundle with these keys.
		Bundle user = SurveyFixture.db().readUserInfo();
		assertEquals(phone, user.getString("PhoneNum"));
		assertEquals("246810", user.getString("RegNum"));
		assertTrue(user.getBoolean("IsVIP"));
		assertTrue(user.getBoolean("IsRegist"));

		// a registered VIP goes from the menu straight to the survey camera
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		// Row 1 of the menu leads a registered VIP to CameraMain; in MainTest, where no user is
		// registered, the same row opens LoginPage.
		SurveyFixture.clickRow((ListView) m.findViewById(R.id.hcxw_main_main_listview), 1);
		assertEquals(CameraMain.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void normalLoginIsStoredAndOpensTheCamera() throws Exception {
		String phone = SurveyFixture.newPhone();
		SurveyBackend.addUser(phone, "1357", false);
		Intent next = login(open(), phone, "1357");
		// A normal user skips Main and goes straight to the camera with no CaseID extra, and the
		// code is also stored as a case read back by that code.
		assertEquals(CameraMain.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("CaseID"));
		Bundle user = SurveyFixture.db().readUserInfo();
		assertEquals(phone, user.getString("PhoneNum"));
		assertFalse(user.getBoolean("IsVIP"));
		assertTrue(user.getBoolean("IsRegist"));
		assertEquals("1357", SurveyFixture.db().readCaseInfo("1357").getString("RegNum"));
	}

	@Test
	public void refusedLoginsShowTheirMessageAndStoreNothing() throws Exception {
		String phone = SurveyFixture.newPhone();
		SurveyBackend.addUser(phone, "1111", true);
		LoginPage p = open();
		// 441: wrong code, with the server's description
		assertNull(login(p, phone, "2222"));
		assertEquals("Wrong registration code for this number", ShadowToast.getTextOfLatestToast());
		// 451: number not registered
		ShadowToast.reset();
		assertNull(login(p, SurveyFixture.newPhone(), "1111"));
		// Only the count is checked for the unknown number; resetting the toasts just before makes
		// it exactly one.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(p.isFinishing());
		// Neither refusal may write the user row, so IsRegist stays false as the first-run row
		// left it.
		assertFalse(SurveyFixture.db().readUserInfo().getBoolean("IsRegist"));
	}

	@Test
	public void malformedNumberOrEmptyCodeSendsNothing() throws Exception {
		LoginPage p = open();
		// 12800000000 fails the phone format rule tested in phoneFormatRule, and the next tap's
		// code is blank; each tap shows one toast and sends nothing.
		type(p, "12800000000", "1234");
		p.findViewById(R.id.hcxw_main_loginPage_button).performClick();
		type(p, SurveyFixture.newPhone(), " ");
		p.findViewById(R.id.hcxw_main_loginPage_button).performClick();
		// The latest toast is the empty-code message, so a code of a single space counts as empty.
		assertEquals("您的注册码为空！", ShadowToast.getTextOfLatestToast());
		// Waiting and running the main looper gives any request started by mistake time to show
		// its progress dialog; none may appear.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void phoneFormatRule() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Only the 13 and 18 prefixes with exactly eleven digits pass; other prefixes, ten or
		// twelve digits and the empty string all fail.
		assertTrue(ShareUtils.judgePhoneFormat(c, "13912345678"));
		assertTrue(ShareUtils.judgePhoneFormat(c, "18912345678"));
		for (String bad : new String[] { "12912345678", "16912345678", "17912345678", "19912345678",
				"23912345678", "1391234567", "139123456789", "", "13" }) {
			assertFalse(bad, ShareUtils.judgePhoneFormat(c, bad));
		}
	}

	@Test
	public void caseAgeRuleReadsTheTwentyFourHourTimesItIsGiven() {
		// Pairs 30 and 50 minutes apart give true, pairs 90 minutes and three and a half hours
		// apart give false; the afternoon times check that hours past 12 are read as they are
		// written.
		assertTrue(ShareUtils.compare_date("2024-05-01 12:30:00", "2024-05-01 12:00:00"));
		assertTrue(ShareUtils.compare_date("2024-05-01 15:10:00", "2024-05-01 14:20:00"));
		assertFalse(ShareUtils.compare_date("2024-05-01 12:30:00", "2024-05-01 09:00:00"));
		assertFalse(ShareUtils.compare_date("2024-05-01 13:30:00", "2024-05-01 12:00:00"));
	}

	@Test
	public void replyCutShortGivesAnEmptyAnswer() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; the backlog of one
		// is enough for the single request.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// Reads the request headers up to the blank line; the request body is not
					// needed.
					while (!in.readLine().isEmpty()) {
					}
					// Content-Length promises 100 bytes but only the eight of <status> follow
					// before the socket closes, so HttpPost must give the empty string rather than
					// the partial text.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<status>".getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			assertEquals("", new Http_Manager().HttpPost("http://127.0.0.1:" + server.getLocalPort() + "/", Http_Manager.POST_LOGIN));
		}
	}

	@Test
	public void forgotCodeSendsItToAKnownNumberOnly() throws Exception {
		String phone = SurveyFixture.newPhone();
		SurveyBackend.addUser(phone, "8642", false);
		LoginPage p = open();
		// The code field is left empty, since this request needs only the number.
		type(p, phone, "");
		p.findViewById(R.id.hcxw_main_loginPage_miss_Password).performClick();
		// One toast marks the finished request; SurveyBackend then records the code sent to the
		// number, which must be the registered 8642.
		SurveyFixture.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("8642", SurveyBackend.sentCode(phone));

		String stranger = SurveyFixture.newPhone();
		type(p, stranger, "");
		p.findViewById(R.id.hcxw_main_loginPage_miss_Password).performClick();
		// An unknown number still gets a toast, but no code is recorded as sent to it.
		SurveyFixture.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(SurveyBackend.sentCode(stranger));
	}

	@Test
	public void storedNumberAndCodeArePrefilled() {
		// Writes a stored user straight into the database; opening the page must then fill both
		// fields from that row.
		SurveyFixture.db().updateUserInFo("13755556666", "9753", 1, 0, 1);
		LoginPage p = open();
		assertEquals("13755556666", field(p, R.id.hcxw_main_loginPage_phoneNum).getText().toString());
		assertEquals("9753", field(p, R.id.hcxw_main_loginPage_regNum).getText().toString());
	}
}
