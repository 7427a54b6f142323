/*
 * Exercises the photo upload worker against the stub camera server. Each test logs in through
 * CameraTestSupport, starts the worker as NetService does, then queues a photo with
 * PictureManager, which leaves a pending row that a worker pass reads. A pass uploads the file and
 * deletes row and file on success; on a refusal it tries again and broadcasts UPLOAD_FAILER with
 * CAMERA_MAIN_ACTION. The tests tell the outcomes apart by those broadcasts, the server's request
 * count and the rows left by getCurrentNotUploadPic.
 */
package com.dradatra.cpic.util;

import android.app.Application;
import android.os.Bundle;

import com.dradatra.cpic.camera.CameraTestSupport;
import com.dradatra.cpic.camera.picture.PictureManager;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.CameraBackend;
import stubserver.StubServers;

import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {
	private static final String PHONE = "13800138003";
	private static final String CASE = "CASE3001";
	private Application app;

	/**
	 * The servers start once for the class; the outage test stops them and starts them again.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void user() throws Exception {
		// Clears what the stub server recorded for the previous test.
		CameraBackend.reset();
		app = CameraTestSupport.login(PHONE, "303303", true, false, false);
		// as NetService does on start
		App.getAppInstance().startWorkThread(false);
		// Runs the messages startWorkThread posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	/** Stores a photo of the case and queues it as the camera screen does after a shot. */
	private File queuePhoto(byte[] data) throws Exception {
		Bundle b = new Bundle();
		b.putString("caseId", CASE);
		b.putString("phoneNum", PHONE);
		b.putString("regNum", "303303");
		// getCurrentImaPath names the file for this case's shot; the bytes are written before
		// updateTask queues it, so the pass finds them.
		PictureManager pm = new PictureManager(app, b);
		File photo = new File(pm.getCurrentImaPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(data);
		}
		pm.updateTask();
		return photo;
	}

	private long failureReports() {
		// Counts only upload-failure broadcasts; the -1 default keeps intents without a flag out
		// of the count.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> ShareData.CAMERA_MAIN_ACTION.equals(i.getAction()) && i.getIntExtra("flag", -1) == ShareData.UPLOAD_FAILER).count();
	}

	@Test
	public void queuedPhotoIsUploadedThenRowAndFileDeleted() throws Exception {
		byte[] data = CameraTestSupport.jpeg(64, 48);
		File photo = queuePhoto(data);
		// Success means the pending row and the local file are both gone and the server holds the
		// exact bytes under the file's name.
		waitFor(15, () -> new SQLTools(app).getCurrentNotUploadPic() == 0 && !photo.exists());
		assertTrue(Arrays.equals(data, CameraBackend.uploads(CASE).get(photo.getName())));
		assertEquals(0, failureReports());
	}

	@Test
	public void refusedUploadIsTriedThreeTimesKeptAndReported() throws Exception {
		CameraBackend.refuseUploads(true);
		File photo = queuePhoto(new byte[] { 1, 2, 3 });
		// Waits for the second failure report; by then exactly three requests were made, and the
		// row and the file are kept.
		waitFor(45, () -> failureReports() == 2);
		assertEquals(3, CameraBackend.uploadRequests());
		assertEquals(1, new SQLTools(app).getCurrentNotUploadPic());
		assertTrue(photo.exists());
	}

	@Test
	public void uploadAnswerIsTheServersReply() throws Exception {
		File f = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 7, 8, 9 });
		}
		// HttpUpload gives back the server's reply body; the folder and the file name are passed
		// apart, the folder ending in a slash.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result><Status>200</Status></Result>",
				new Http_Manager().HttpUpload(ShareData.UPLOAD_PIC + "caseid=" + CASE, f.getParent() + "/", f.getName()));
	}

	@Test
	public void uploadOverAnOutageIsKeptThenDeletedUnderItsOwnCase() throws Exception {
		// the survey server cannot be reached for the first try
		((Runnable) System.getProperties().get("stubserver.stop")).run();
		File photo;
		try {
			photo = queuePhoto(new byte[] { 4, 5, 6 });
			// Either a failure report or an empty queue ends the wait, so the asserts below show
			// which of the two happened.
			waitFor(15, () -> failureReports() == 1 || new SQLTools(app).getCurrentNotUploadPic() == 0);
			assertEquals(1, new SQLTools(app).getCurrentNotUploadPic());
			assertTrue(photo.exists());
			// a shot of another case is announced while the pass waits to try again
			ShareUtils.notifyUpdateHandler(app, "CASE3002");
			ShadowLooper.idleMainLooper();
		} finally {
			StubServers.start();
		}
		// After the restart the kept photo must reach the server under CASE, not under the
		// CASE3002 of the notice, and its file must be deleted.
		waitFor(15, () -> CameraBackend.uploads(CASE).containsKey(photo.getName()) && !photo.exists());
		assertEquals(0, new SQLTools(app).getCurrentNotUploadPic());
	}

	@Test
	public void onePassAtATimeAndStopEndsTheTimerUntilStart() throws Exception {
		// The worker is reached through the private mWorkerThread field so that its handler queue
		// can be inspected.
		Field f = App.class.getDeclaredField("mWorkerThread");
		f.setAccessible(true);
		WorkerThread worker = (WorkerThread) f.get(App.getAppInstance());
		CameraBackend.refuseUploads(true);
		File photo = queuePhoto(new byte[] { 1, 2, 3 });
		waitFor(15, () -> failureReports() == 1);
		// the periodic start comes while the pass waits to try again
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Thread.sleep(1000);
		assertEquals(1, CameraBackend.uploadRequests());
		// stopped with the photo still waiting: no start is due until start is called again
		App.getAppInstance().stopWorkThread(false);
		ShadowLooper.idleMainLooper();
		// Stop must leave no message with what 1 on the handler, and start must queue one again.
		assertFalse(worker.m_handler.hasMessages(1));
		App.getAppInstance().startWorkThread(false);
		ShadowLooper.idleMainLooper();
		assertTrue(worker.m_handler.hasMessages(1));
		CameraBackend.refuseUploads(false);
		// With uploads allowed again, the restarted worker must send the photo and clear its row
		// and file.
		waitFor(15, () -> new SQLTools(app).getCurrentNotUploadPic() == 0 && !photo.exists());
	}
}
