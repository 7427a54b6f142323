/*
 * Sets up a logged-in camera screen for the video tests. It starts the servers, clears
 * VideoPlatform, feeds ShadowAudioRecord a real-time tone, logs in, writes the settings and opens
 * CameraMain. It then plays the surface callbacks and starts the NetService the screen asked for.
 * The frames method pushes synthetic NV21 frames to the latest camera at the app's frame rate.
 * until advances Robolectric's clock alongside real time so that sockets and delayed messages both
 * progress, and close undoes the shared static state.
 */
package com.dradatra.androidcamera;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.camera.CameraTestSupport;
import com.dradatra.cpic.camera.ShadowPhotoCamera;
import com.dradatra.cpic.service.NetService;
import com.dradatra.cpic.util.SIMInfo;
import com.dradatra.cpic.util.SQLTools;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;
import stubserver.VideoPlatform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen of a logged-in user as a run sees it: the stand-in platform on this machine,
 * a microphone that gives a 500 Hz tone in real time, and preview frames handed to the camera.
 */
final class CameraRun {
	static final String PHONE = "13900139009";
	static final String REG = "909909";
	/**
	 * Preview size every frame and the encoders use; W*H*3/2 bytes per NV21 frame.
	 */
	static final int W = 320, H = 240;
	final Application app;
	final ActivityController<CameraMain> activity;
	/**
	 * Assigned after the activity asks for the service; close skips it when still null.
	 */
	ServiceController<NetService> service;
	/**
	 * Counts the frames sent, so each one's gradient is shifted and no two frames are the same.
	 */
	private int frame;

	/** Opens CameraMain (caseId null: a new registration) and starts the service it asks for. */
	CameraRun(String caseId, boolean saveVideo) throws Exception {
		StubServers.start();
		VideoPlatform.clear();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					// At 16000 samples/s and 2 bytes per sample, 32 bytes take 1 ms, so 640 bytes
					// sleep 20 ms and capture runs at real speed.
					Thread.sleep(len / 32);
				} catch (InterruptedException e) {
					// Returning -1 ends the read when the reading thread is interrupted.
					return -1;
				}
				for (int i = 0; i < len / 2; i++, t++) {
					// t counts samples across calls, so the 500 Hz sine (32 samples per cycle)
					// continues without a jump between reads.
					short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * t / 16000));
					// Each 16-bit sample is stored little-endian: low byte first.
					b[off + 2 * i] = (byte) s;
					b[off + 2 * i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
		app = CameraTestSupport.login(PHONE, REG, false, false, true);
		// The second flag turns saving the video on or off for this run.
		new SQLTools(app).insertSysconfig(false, saveVideo, true);
		new SIMInfo(app).getProvidersName();
		Intent i = new Intent(app, CameraMain.class);
		if (caseId != null) {
			i.putExtra("CaseID", caseId);
		}
		activity = Robolectric.buildActivity(CameraMain.class, i).setup();
		SurfaceHolder h = CameraTestSupport.creatingSurface();
		// The surface is handed to the activity by hand, as the system would, which starts the
		// camera preview.
		activity.get().surfaceCreated(h);
		activity.get().surfaceChanged(h, PixelFormat.RGBX_8888, 480, 800);
		// Robolectric records started services without running them, so the service is built from
		// that intent and started here.
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(NetService.class, started).create().startCommand(0, 1);
	}

	/** Hands the camera preview frames (NV21, a moving gradient) for ms, at the rate the app sets. */
	void frames(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		int fps = Integer.parseInt(app.getString(com.dradatra.cpic.R.string.fps));
		while (System.currentTimeMillis() < end) {
			byte[] d = new byte[W * H * 3 / 2];
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					// A diagonal luma gradient shifted by 4 per frame; the byte cast wraps it from
					// 255 back to 0.
					d[y * W + x] = (byte) (x + y + 4 * frame);
				}
			}
			// Chroma 128 means no colour, so the frames are grey-scale.
			java.util.Arrays.fill(d, W * H, d.length, (byte) 128);
			frame++;
			ShadowPhotoCamera.last.invokePreviewCallback(d);
			// Sleeps one frame period, e.g. 40 ms at 25 fps; the time spent building the frame
			// adds to it, so the real rate is a little lower.
			Thread.sleep(1000 / fps);
		}
	}

	/**
	 * Lets time pass until the condition holds, at most the given seconds of the device's clock:
	 * Robolectric's clock moves 100 ms per step (the service's looper runs its delayed messages by
	 * it) while real time lets the sockets work.
	 */
	static void until(double seconds, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// seconds*10 steps of 100 ms of device time, e.g. 5 s gives 50 steps and about 2.5 s
			// of real sleep.
			assertTrue("timed out", i < seconds * 10);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// delivers what the condition saw being posted (e.g. a broadcast)
		ShadowLooper.idleMainLooper();
	}

	/** Leaves the screen as the system does after it finished; the service goes with it. */
	void close() {
		// Runs the lifecycle in the system's order, which is where the screen ends its recording
		// and stops its sending.
		activity.pause().stop().destroy();
		if (service != null) {
			service.destroy();
		}
		// Restores VideoPlatform's answering and keep-alive settings and removes the tone, so a
		// later test starts from the defaults.
		ShadowAudioRecord.clearSource();
		VideoPlatform.setAnswering(true);
		VideoPlatform.setKeepAliveSeconds(30);
	}
}
