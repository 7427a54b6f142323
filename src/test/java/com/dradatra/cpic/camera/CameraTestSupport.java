/*
 * Helpers shared by the camera tests: resetting App's static instance and logging in a user,
 * building a JPEG for the fake camera, waiting on background work while the main looper advances,
 * and faking a surface being created.
 */
package com.dradatra.cpic.camera;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.dradatra.cpic.main.App;
import com.dradatra.cpic.util.SQLTools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Shared set-up of the camera-area tests. */
public final class CameraTestSupport {
	private CameraTestSupport() {
	}

	/**
	 * A fresh App for this test's application (App keeps its instance in a static field, which
	 * outlives Robolectric's per-test application), and a logged-in registered user with settings.
	 */
	public static Application login(String phone, String reg, boolean vip, boolean location, boolean savePhotos)
			throws Exception {
		Field f = App.class.getDeclaredField("app");
		f.setAccessible(true);
		// Clearing the static instance first lets initAppInstance bind to this test's application;
		// the two other statics are reset because they also outlive a test.
		f.set(null, null);
		JumpToCamera.is_getstatus = false;
		CameraMain.caseId = null;
		Application app = RuntimeEnvironment.getApplication();
		App.initAppInstance(app);
		SQLTools sql = new SQLTools(app);
		sql.insertUserInFo(phone, reg, vip ? 1 : 0, 0, 1);
		sql.insertSysconfig(location, false, savePhotos);
		return app;
	}

	/** A plain grey JPEG as a camera would hand it over. */
	public static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressed at quality 90; ShadowPhotoCamera passes these bytes to the picture callback
		// unchanged.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Lets time pass (the real one, for threads and servers, and Robolectric's clock, for the delayed
	 * messages of the loopers) and runs the main looper until the condition holds.
	 */
	public static void waitFor(long seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (true) {
			// Each round advances the looper clock by 50 ms and sleeps 50 ms of real time, so both
			// clocks move together; the deadline is checked only after the condition, so a
			// condition already true returns at once.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The camera preview's surface as the system reports it while creating it. */
	public static SurfaceHolder creatingSurface() {
		// Only isCreating is overridden; everything else behaves as Robolectric's fake holder.
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public boolean isCreating() {
				return true;
			}
		};
	}
}
