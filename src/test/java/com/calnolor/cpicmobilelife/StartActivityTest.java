package com.calnolor.cpicmobilelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.cs.database.DatabaseImpl;
import com.calnolor.cpicmobilelife.ui.activity.MainActivity;
import com.calnolor.cpicmobilelife.ui.view.CMCCDialog;
import com.calnolor.cpicmobilelife.ui.view.CPICProgressBar;
import com.calnolor.cpicmobilelife.utils.Contants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.InsurerBackend;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private StartActivity activity;

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void setUp() {
		InsurerBackend.reset();
		System.clearProperty("kirin.version");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the screen and waits until its celebration info request has been answered. */
	private void start() throws InterruptedException {
		final String mark = "http://wap.insurer.example/" + System.nanoTime() + "/";
		InsurerBackend.setCelebration("01", "2030-01-01 00:00:00", mark, "http://reg.example/");
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final MyPreference pref = MyPreference.getInstance(activity);
		await(() -> mark.equals(pref.getECPICUrl()));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		long end = System.currentTimeMillis() + 20000;
		while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // also runs delayed messages
			Thread.sleep(2);
		}
		assertTrue("timed out", ok);
	}

	private Intent awaitStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private void assertOpensMain(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isIndex", false));
		assertTrue(activity.isFinishing());
	}

	/** Clicks Enter and waits until the version check's reply has been handled. */
	private void enter() throws InterruptedException {
		activity.findViewById(R.id.btnLogin).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CPICProgressBar);
		final Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
	}

	/** Accepts the forced update and waits until its download has failed after three tries. */
	private void acceptUpdateAndSeeThreeTriesFail() throws InterruptedException {
		latestDialog().findViewById(R.id.dialog_positive_button).performClick();
		final Dialog download = ShadowDialog.getLatestDialog();
		await(() -> !download.isShowing());
		assertEquals(3, InsurerBackend.ranges().size());
		assertEquals(activity.getString(R.string.update_failed) + "\r\n" + activity.getString(R.string.update_force_tip),
				text(latestDialog(), R.id.text2));
	}

	private CMCCDialog latestDialog() {
		return (CMCCDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void startScreenStoresTheCelebrationInfo() throws Exception {
		start(); // waits for the ecpicUrl the server holds
		assertEquals("Enter", ((TextView) activity.findViewById(R.id.btnLogin)).getText().toString());
		MyPreference pref = MyPreference.getInstance(activity);
		assertEquals("2030-01-01 00:00:00", pref.getCelebrateTime());
		// After 2013-01-01 the campaign link is the second ACTIVITY_URL, not the server's.
		assertEquals("www.insurer.example", pref.getRegUrl());
		// The page view is tracked on a worker thread.
		await(() -> ShadowLog.getLogsForTag("AppMeasurement").stream()
				.anyMatch(l -> l.msg.contains("pageName=E保通进入页面")));
	}

	@Test
	public void hotlinesOpenTheDialler() throws Exception {
		start();
		activity.findViewById(R.id.btnTel1).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		activity.findViewById(R.id.btnTel2).performClick();
		assertEquals("tel:5550123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void campaignLinkOpensTheBrowserWithHttpAddedAndNothingWhenEmpty() throws Exception {
		start();
		MyPreference pref = MyPreference.getInstance(activity);
		activity.findViewById(R.id.btnTel3).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.insurer.example", view.getDataString());

		pref.storeRegUrl("");
		activity.findViewById(R.id.btnTel3).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void enterWithoutUpdateOpensMainAndClearsExpiredCachedPages() throws Exception {
		long served = 1356998400000L; // Tue, 01 Jan 2013 00:00:00 GMT
		InsurerBackend.addSourceFile("http://wap.insurer.example/pages/", served);
		start();
		CPICPApplication.getInstance().getDatabaseImpl();
		SQLiteDatabase db = activity.openOrCreateDatabase("webviewCache.db", 0, null);
		insert(db, "http://wap.insurer.example/pages/a.html", "Tue, 01 Jan 2013 00:00:00 GMT");
		insert(db, "http://wap.insurer.example/pages/b.html", "Mon, 31 Dec 2012 00:00:00 GMT");
		insert(db, "http://other.example/c.html", "Mon, 31 Dec 2012 00:00:00 GMT");
		db.close();

		enter();
		assertOpensMain(awaitStarted());
		db = activity.openOrCreateDatabase("webviewCache.db", 0, null);
		Cursor c = db.rawQuery("select url from cache order by url", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("http://other.example/c.html", c.getString(0));
		c.moveToNext();
		assertEquals("http://wap.insurer.example/pages/a.html", c.getString(0));
		c.close();
		db.close();
	}

	private static void insert(SQLiteDatabase db, String url, String lastmodify) {
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("lastmodify", lastmodify);
		v.put("filepath", url.substring(url.lastIndexOf('/') + 1));
		db.insert("cache", null, v);
	}

	@Test
	public void optionalUpdateAsksAndCancelOpensMain() throws Exception {
		InsurerBackend.setLatestVersion("2.2", 1);
		start();
		enter();
		CMCCDialog ask = latestDialog();
		assertTrue(ask.isShowing());
		assertEquals(activity.getString(R.string.update_free), text(ask, R.id.text2));
		assertEquals(activity.getString(R.string.update_no), text(ask, R.id.dialog_negative_button));
		ask.findViewById(R.id.dialog_negative_button).performClick();
		assertOpensMain(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateAsksWithTheForcedQuestion() throws Exception {
		InsurerBackend.setLatestVersion("3.0", 2);
		start();
		enter();
		CMCCDialog ask = latestDialog();
		assertTrue(ask.isShowing());
		assertEquals(activity.getString(R.string.update_force), text(ask, R.id.text2));
		assertEquals(activity.getString(R.string.update_yes), text(ask, R.id.dialog_positive_button));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedCheckOpensMainAfterTheRetries() throws Exception {
		InsurerBackend.setLatestVersion("not-a-version", 2); // the server answers result false
		start();
		enter();
		assertOpensMain(shadowOf(activity).getNextStartedActivity());

		InsurerBackend.reset();
		start();
		InsurerBackend.setDown(true);
		enter();
		assertOpensMain(awaitStarted());
		assertEquals(3 * 4, InsurerBackend.checks()); // 3 tries, each sent up to 4 times by the client
	}

	@Test
	public void updateRefusedWithoutStorageOrWithAnInvalidAddress() throws Exception {
		InsurerBackend.setLatestVersion("2.2", 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		enter();
		latestDialog().findViewById(R.id.dialog_positive_button).performClick();
		ShadowLooper.idleMainLooper();
		CMCCDialog failed = latestDialog();
		assertEquals(activity.getString(R.string.update_failed_no_sdcard), text(failed, R.id.text2));
		failed.findViewById(R.id.dialog_positive_button).performClick();
		assertOpensMain(shadowOf(activity).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InsurerBackend.setApk("client.zip", new byte[100]);
		start();
		enter();
		latestDialog().findViewById(R.id.dialog_positive_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.update_failed_invalid_add), text(latestDialog(), R.id.text2));
	}

	@Test
	public void downloadFetchesTheApkInChunksAndRejectsAForeignSignature() throws Exception {
		byte[] apk = new byte[2200000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		InsurerBackend.setApk("client.apk", apk);
		InsurerBackend.setLatestVersion("2.2", 1);
		start();
		enter();
		latestDialog().findViewById(R.id.dialog_positive_button).performClick();
		final CMCCDialog download = latestDialog();
		assertEquals(activity.getString(R.string.download_apk), text(download, R.id.dialog_title));
		final List<String> shown = new ArrayList<String>();
		((TextView) download.findViewById(R.id.text_update)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		await(() -> !download.isShowing());
		assertTrue(shown.size() > 2);
		assertTrue(shown.get(0), shown.get(0).matches("\\d+ / 2148\\[kb\\]"));
		assertEquals(activity.getString(R.string.update_finished), shown.get(shown.size() - 1));
		List<String> ranges = InsurerBackend.ranges();
		assertEquals(3, ranges.size());
		assertEquals("bytes=0-1048576", ranges.get(0));
		assertEquals("bytes=1048577-2097153", ranges.get(1));
		// Not an APK of this app: the file is deleted and the failure dialog shows.
		assertFalse(new File(Contants.UPK_DOWNLOAD_PATH + "client.apk").exists());
		CMCCDialog failed = latestDialog();
		assertEquals(activity.getString(R.string.update_failed), text(failed, R.id.text2));
		failed.findViewById(R.id.dialog_positive_button).performClick();
		assertOpensMain(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedDownloadOfAForcedUpdateTellsTheAppWillClose() throws Exception {
		InsurerBackend.setLatestVersion("2.2", 2);
		start();
		enter();
		InsurerBackend.setDown(true); // every download try fails
		acceptUpdateAndSeeThreeTriesFail();
	}

	@Test
	public void baiduUpdateCheckOffersANewerVersionAndOpensItsAddress() throws Exception {
		System.setProperty("kirin.version", "2.3");
		System.setProperty("kirin.appurl", "http://wap.insurer.example/new.apk");
		System.setProperty("kirin.note", "Faster start");
		start();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster start", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://wap.insurer.example/new.apk", open.getDataString());
	}

	@Test
	public void brightnessAndImsiAreStoredApart() throws Exception {
		MyPreference pref = MyPreference.getInstance(CPICPApplication.getInstance());
		pref.storeBrightness(200);
		pref.storeIMSI("460001234567890");
		assertEquals(200, pref.getBrightness());
		assertEquals("460001234567890", pref.getIMSI());
	}

	@Test
	public void cachedPagesCanBeListed() throws Exception {
		DatabaseImpl cache = CPICPApplication.getInstance().getDatabaseImpl();
		// The singleton keeps the data folder of the run that made it: <data>/files/cache/webviewCache.
		File data = new File(DatabaseImpl.CACHEFILE).getParentFile().getParentFile().getParentFile();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "databases/webviewCache.db"), null);
		String url = "http://wap.insurer.example/pages/" + System.nanoTime() + ".html";
		insert(db, url, "Tue, 01 Jan 2013 00:00:00 GMT");
		db.close();
		Cursor c = cache.selectAll();
		List<String> listed = new ArrayList<String>();
		while (c.moveToNext()) {
			listed.add(c.getString(1) + " " + c.getString(2));
		}
		c.close();
		assertTrue(listed.toString(), listed.contains(url + " " + url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void progressDialogClosedWithItsScreenIsNotShownAgainForTheNext() throws Exception {
		start();
		activity.findViewById(R.id.btnLogin).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		first.dismiss(); // closed with its window, not through the Controller
		assertOpensMain(awaitStarted());
		start();
		activity.findViewById(R.id.btnLogin).performClick();
		final Dialog next = ShadowDialog.getLatestDialog();
		assertNotSame(first, next);
		assertTrue(next instanceof CPICProgressBar);
		await(() -> !next.isShowing());
	}

	@Test
	public void refusedDownloadsFreeTheirConnections() throws Exception {
		InsurerBackend.setLatestVersion("2.2", 2); // no APK: each download try is answered 404
		start();
		enter();
		acceptUpdateAndSeeThreeTriesFail();
	}
}
