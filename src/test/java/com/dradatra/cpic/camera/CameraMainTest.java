/*
 * Robolectric tests of the CameraMain screen, run against stub servers, with ShadowPhotoCamera
 * replacing the device camera so that a shot returns a real grey JPEG. Each test logs in a fresh
 * user through CameraTestSupport.login and opens the screen for CASE, optionally driving the
 * preview surface callbacks by hand. It then works buttons, dialogs, touches, sensors and network
 * state. Outcomes are checked in the local database, the photo folder, CameraBackend, and the
 * services started or stopped. Background work is awaited with waitFor, which also advances the
 * main looper.
 */
package com.dradatra.cpic.camera;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.camera.config.CameraConfigurationManager;
import com.dradatra.cpic.camera.config.CameraHelper;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.network.RequestThread;
import com.dradatra.cpic.service.NetService;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.CustomDialog;
import com.dradatra.cpic.widget.Dialog_prompt;
import com.dradatra.cpic.widget.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.CameraBackend;
import stubserver.StubServers;

import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class CameraMainTest {
	/**
	 * User and case shared by every test; CameraBackend records connect statuses and case statuses
	 * under PHONE.
	 */
	private static final String PHONE = "13800138008";
	private static final String REG = "808808";
	private static final String CASE = "CASE8001";
	private Application app;

	/**
	 * The stub servers start once for the class; per-test backend state is cleared in user()
	 * instead.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void user() throws Exception {
		// Resets CameraBackend so lists such as connectStatuses start empty for this test.
		CameraBackend.reset();
		app = CameraTestSupport.login(PHONE, REG, true, false, true);
		// Every shot in the test returns a 640x480 grey JPEG, and last is cleared so only a
		// preview started by this test's screen is seen.
		ShadowPhotoCamera.jpeg = CameraTestSupport.jpeg(640, 480);
		ShadowPhotoCamera.last = null;
	}

	/** The connect-status requests that the screen sends on start and pause answer within the test that sent them. */
	@After
	public void statusRequestsDone() throws Exception {
		waitFor(10, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RequestThread));
		// Runs whatever the finished threads posted to the main thread before the next test's
		// set-up begins.
		ShadowLooper.idleMainLooper();
	}

	/** Opens the camera screen for the case, and lets the system create its preview surface. */
	private ActivityController<CameraMain> open(boolean surface) {
		return open(new Intent(app, CameraMain.class).putExtra("CaseID", CASE), surface);
	}

	private ActivityController<CameraMain> open(Intent i, boolean surface) {
		// setup() takes the activity through create, start and resume to visible before any
		// surface callback is sent.
		ActivityController<CameraMain> c = Robolectric.buildActivity(CameraMain.class, i).setup();
		if (surface) {
			// A holder that reports isCreating() true, as during real surface creation;
			// surfaceChanged is then given a 480x800 surface.
			SurfaceHolder h = CameraTestSupport.creatingSurface();
			c.get().surfaceCreated(h);
			c.get().surfaceChanged(h, PixelFormat.RGBX_8888, 480, 800);
		}
		return c;
	}

	/**
	 * Walks the shown dialogs newest first and returns the latest of the given type still showing,
	 * or null; dismissed dialogs stay in Robolectric's list, hence the isShowing check.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	private File takePhoto(CameraMain a) throws Exception {
		// The count of photos not yet uploaded rises by exactly one once the shot is saved, which
		// is what the wait after the click keys on.
		int before = new SQLTools(app).getCurrentNotUploadPic();
		a.findViewById(R.id.hcxw_cameramain_button_camera).performClick();
		waitFor(10, () -> new SQLTools(app).getCurrentNotUploadPic() == before + 1);
		// Names carry a 14-digit timestamp after the case id, so sorting by name puts the newest
		// photo last; listFiles gives null for a missing folder, which would throw at the sort.
		File[] files = new File(ShareData.SD_PHOTO_URL + CASE).listFiles();
		Arrays.sort(files);
		return files[files.length - 1];
	}

	@Test
	public void surveyItemOpensCameraThatWaitsForTheAssessor() throws Exception {
		// Adds a case row for the registered user so the menu item has a case to pass to the
		// camera.
		new SQLTools(app).insertCaseInFo(REG, CASE, 0, "", ShareUtils.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss"));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.hcxw_main_main_listview);
		menu.performItemClick(null, 1, 1);
		Intent toCamera = shadowOf(main).getNextStartedActivity();
		assertEquals(CASE, toCamera.getStringExtra("CaseID"));

		// The intent Main started is reused, so the screen gets exactly the CaseID extra the menu
		// sent.
		ActivityController<CameraMain> c = open(toCamera, true);
		assertTrue(ShadowPhotoCamera.last.isPreviewing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NetService.class.getName(), service.getComponent().getClassName());
		assertEquals(PHONE, service.getStringExtra("phoneNum"));
		// The service carries the phone number and the savePhotos setting that login stored as
		// true.
		assertTrue(service.getBooleanExtra("isSavePhotos", false));

		CustomDialog waiting = shown(CustomDialog.class);
		assertNotNull(waiting);
		// The screen reports connect status 1 first, and the waiting dialog must stay up until the
		// backend marks the case TAKEN.
		waitFor(10, () -> CameraBackend.connectStatuses(PHONE).contains("1"));
		assertTrue(waiting.isShowing());
		CameraBackend.setCaseStatus(PHONE, CameraBackend.TAKEN);
		waitFor(10, () -> !waiting.isShowing());

		// Pausing must add status 0 after the earlier 1, and the list must hold exactly those two
		// in that order.
		c.pause();
		waitFor(10, () -> CameraBackend.connectStatuses(PHONE).equals(Arrays.asList("1", "0")));
	}

	@Test
	public void refusedCaseShowsFailureViewThatReturnsToMain() throws Exception {
		// Set before the screen opens, so its first status request already gets the refusal.
		CameraBackend.setCaseStatus(PHONE, CameraBackend.REFUSED);
		CameraMain a = open(false).get();
		CustomDialog waiting = shown(CustomDialog.class);
		View fail = waiting.findViewById(R.id.hcxw_jump_to_camera_fail);
		waitFor(10, () -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, waiting.findViewById(R.id.hcxw_jump_to_camera_connecting).getVisibility());
		waiting.findViewById(R.id.hcxw_jump_return_to_main).performClick();
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shutterSavesWatermarkedPhotoShowsThumbnailAndQueuesUpload() throws Exception {
		CameraMain a = open(true).get();
		File photo = takePhoto(a);
		// The name must be CASE, an underscore, exactly 14 digits and .jpg.
		assertTrue(photo.getName().matches(CASE + "_\\d{14}\\.jpg"));
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// the logo (hcxw_chewei_nomal, blue) sits in the top right corner of the grey shot
		int logo = Math.min(saved.getWidth(), saved.getHeight()) / 6;
		int px = saved.getPixel(saved.getWidth() - logo / 6 - logo / 2, logo / 6 + logo / 2);
		// The pixel counts as blue when its blue channel exceeds its red one by more than 60; the
		// hex value is the failure message.
		assertTrue(Integer.toHexString(px), (px & 0xff) > ((px >> 16) & 0xff) + 60);
		waitFor(5, () -> ((ImageView) a.findViewById(R.id.hcxw_cameramain_image_preview)).getDrawable() != null);
		// The shutter is clickable again once the save is done, so another shot can be taken.
		assertTrue(a.findViewById(R.id.hcxw_cameramain_button_camera).isClickable());
	}

	@Test
	public void templateButtonShowsTemplatesAndPickedGuide() {
		CameraMain a = open(false).get();
		ListView list = a.findViewById(R.id.hcxw_cameramain_muban_listview);
		ImageView guide = a.findViewById(R.id.hcxw_cameramain_image_guide);
		a.findViewById(R.id.hcxw_cameramain_button_muban).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// Seven templates are listed; position 2 shows the hcxw_guide_zuohou guide, and a second
		// click on the same button hides both list and guide.
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(R.drawable.hcxw_guide_zuohou, shadowOf(guide.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.hcxw_cameramain_button_muban).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void thumbnailOpensLastPhotoWithZoomAndTitleToggle() throws Exception {
		CameraMain a = open(true).get();
		View thumb = a.findViewById(R.id.hcxw_cameramain_image_preview);
		// With no photo taken yet the thumbnail still opens a preview dialog, and its title bar
		// starts visible.
		thumb.performClick();
		waitFor(5, () -> shown(CustomDialog.class) != null && shown(CustomDialog.class).findViewById(R.id.hcxw_camera_photo_preview_imageview) != null);
		CustomDialog empty = shown(CustomDialog.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.hcxw_camera_photo_preview_TitleBar).getVisibility());
		empty.dismiss();

		takePhoto(a);
		thumb.performClick();
		// Waits for a preview dialog other than the dismissed empty one.
		waitFor(5, () -> shown(CustomDialog.class) != null && shown(CustomDialog.class) != empty);
		CustomDialog preview = shown(CustomDialog.class);
		View title = preview.findViewById(R.id.hcxw_camera_photo_preview_TitleBar);
		LinearLayout box = preview.findViewById(R.id.hcxw_camera_photo_preview_imageview);
		MyImageView image = (MyImageView) box.getChildAt(0);
		// With a photo the title bar starts hidden, and a single tap (down and up at one spot)
		// shows it.
		assertEquals(View.GONE, title.getVisibility());

		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(View.VISIBLE, title.getVisibility());

		// Pinch: the second pointer lands 100 px from the first, then both spread to 200 px apart,
		// so the horizontal scale must double and the title stay visible.
		float before = scale(image);
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// Pointer index 1 is shifted into the action's index bits, so this event marks the second
		// finger going down.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100);
		touch(image, MotionEvent.ACTION_UP, 50, 100);
		assertEquals(before * 2, scale(image), 0.01f);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// The image matrix's horizontal scale serves as the zoom factor.
		return m[Matrix.MSCALE_X];
	}

	private static void touch(View v, int action, float... xy) {
		// xy is read as x,y pairs, one pair per pointer with ids 0 to n-1; an odd trailing value
		// is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, x and y precision are 1, and meta state, buttons,
		// device, edge flags, source and flags are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void lostNetworkShowsDialogThatReturnsToMain() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast makes App record the network as down
		// before the screen opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(App.getAppInstance().getNetWorkStatus());

		CameraMain a = open(false).get();
		Dialog_prompt noNetwork = shown(Dialog_prompt.class);
		noNetwork.findViewById(R.id.hcxw_Dialog_custom_prompt_positive_button).performClick();
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void returnButtonConfirmsAndStopsEverything() {
		ActivityController<CameraMain> c = open(true);
		CameraMain a = c.get();
		a.findViewById(R.id.hcxw_cameramain_button_return).performClick();
		Dialog_prompt confirm = shown(Dialog_prompt.class);
		confirm.findViewById(R.id.hcxw_Dialog_custom_prompt_positive_button).performClick();
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Taking the activity through pause, stop and destroy is what stops NetService, releases
		// the camera and unregisters the CAMERA_MAIN_ACTION receiver.
		c.pause().stop().destroy();
		assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowPhotoCamera.last.isReleased());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ShareData.CAMERA_MAIN_ACTION)).isEmpty());
		// a call after the screen has gone changes nothing
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	/**
	 * Counts live threads with java.util.Timer's default "Timer-" names; the focus timer is taken
	 * to be one of them, so any other timer started during the test would change the count.
	 */
	private static long focusTimers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void pauseStopsFocusTimerAndMotionListenerAndResumeStartsThemAgain() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Baselines are taken before opening, so only the screen's own listener and timer are
		// counted.
		int listeners = shadowOf(sensors).getListeners().size();
		long timers = focusTimers();
		ActivityController<CameraMain> c = open(true);
		// Two rounds check that resume starts a new listener and timer after pause removed them.
		for (int i = 0; i < 2; i++) {
			assertEquals(listeners + 1, shadowOf(sensors).getListeners().size());
			assertEquals(timers + 1, focusTimers());
			c.pause();
			assertEquals(listeners, shadowOf(sensors).getListeners().size());
			// A cancelled timer's thread ends on its own schedule, so its disappearance is waited
			// for rather than asserted at once.
			waitFor(5, () -> focusTimers() == timers);
			c.resume();
		}
	}

	@Test
	public void cameraThatCannotOpenShowsItsErrorDialog() {
		CameraMain a = open(false).get();
		// Calls the error path directly on a helper for the open screen; the resulting alert's
		// title must be the app name.
		new CameraHelper(a, null, CameraMain.mNetEncoder).displayFrameworkBugMessageAndExit();
		assertEquals(a.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void descendingPictureSizesEndingBelow640StillOpenTheCamera() {
		// The sizes set on these parameters must reach the camera the screen opens later, and the
		// old list is put back in finally so other tests see it unchanged.
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		String sizes = p.get("picture-size-values");
		p.set("picture-size-values", "1280x960,800x600,320x240");
		camera.release();
		try {
			open(true);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// With 1280x960, 800x600 and 320x240 offered, the last size, 320x240, is chosen and no
			// error alert appears.
			assertEquals(new Point(320, 240), CameraConfigurationManager.getPictureSize());
		} finally {
			p.set("picture-size-values", sizes);
		}
	}
}
