/*
 * Covers turning the camera screen's raw recording into one MP4 per case. Recordings are written
 * by CameraRun, or directly with RecoderFile, H264Encoder and AACEncoder, into the fixed VIDEO and
 * AUDIO paths. converted then waits until the case folder holds a single timestamped MP4 and both
 * inputs are gone, and reads its codecs and durations with ffprobe. Other tests cover conversion
 * when the survey reopens, a comma-decimal locale, a failed conversion that keeps its inputs, a
 * video path that cannot be opened, and stopping the microphone partway through a frame.
 */
package com.dradatra.androidcamera;

import android.app.Application;
import android.widget.ListView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.camera.CameraTestSupport;
import com.dradatra.cpic.camera.ShadowPhotoCamera;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.todoroo.aacenc.AACEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServers;
import stubserver.VideoPlatform;

import static com.dradatra.androidcamera.CameraRun.until;
import static com.dradatra.androidcamera.NetEncoderTest.ffprobe;
import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording on the camera screen: video.264 and audio.aac become <case>/<time>.mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class RecoderFileTest {
	/**
	 * Shared by every test; a successful conversion deletes both files.
	 */
	private static final File VIDEO = new File(ShareData.SD_PHOTO_URL + "video/video.264");
	private static final File AUDIO = new File(ShareData.SD_PHOTO_URL + "video/audio.aac");

	/** The one MP4 of the case once the inputs are gone: H.264 and AAC, and their lengths in seconds. */
	private static double[] converted(String caseId) throws Exception {
		File dir = new File(ShareData.SD_PHOTO_URL + caseId);
		waitFor(30, () -> dir.list() != null && dir.list().length == 1 && !VIDEO.exists() && !AUDIO.exists());
		File mp4 = dir.listFiles()[0];
		// The name follows the yyyy-MM-dd-HH-mm-ss time format.
		assertTrue(mp4.getName(), mp4.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
		String[] probed = ffprobe("-show_entries", "stream=codec_name,width,height,duration", "-of", "csv=p=0", mp4.getPath()).split("\n");
		assertTrue(probed[0], probed[0].startsWith("h264,320,240,"));
		assertTrue(probed[1], probed[1].startsWith("aac,"));
		// The duration is the fourth field of the video line and the second of the audio line.
		return new double[] {Double.parseDouble(probed[0].split(",")[3]), Double.parseDouble(probed[1].split(",")[1])};
	}

	@Test
	public void recordingOnExitBecomesMp4InTheCaseSentLater() throws Exception {
		CameraRun run = new CameraRun(null, true);
		// the camera runs while the screen records
		Thread camera = new Thread(() -> {
			try {
				run.frames(60000);
			} catch (InterruptedException e) {
			}
		});
		camera.start();
		VideoPlatform.await("REGISTER", 0, 5000);
		VideoPlatform.sendCaseInfo("C9301", "parking damage");
		// The case id arrives from the platform's case message.
		until(5, () -> "C9301".equals(CameraMain.caseId));
		// About 3 s of recording once the case is known, so the audio should last between 3 and 7
		// s.
		Thread.sleep(3000);
		camera.interrupt();
		camera.join();
		// Closing the screen ends the recording and starts the conversion into the case folder.
		run.close();
		double[] seconds = converted("C9301");
		assertTrue("" + seconds[1], seconds[1] > 3 && seconds[1] < 7);
		// AAC adds up to two frames of its own (64 ms each)
		assertEquals(seconds[1], seconds[0], 0.15);
	}

	@Test
	public void leftoverRecordingIsConvertedWhenTheSurveyOpensAgain() throws Exception {
		StubServers.start();
		Application app = CameraTestSupport.login(CameraRun.PHONE, CameraRun.REG, true, false, false);
		// Registers C9302 with the current time, so the survey has a case to convert into.
		new SQLTools(app).insertCaseInFo(CameraRun.REG, "C9302", 0, "", ShareUtils.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// what a killed camera screen leaves: one second of each
		int fps = Integer.parseInt(app.getString(R.string.fps));
		RecoderFile raw = new RecoderFile();
		H264Encoder h264 = new H264Encoder(CameraRun.W, CameraRun.H, fps);
		raw.SaveHead(h264.sps, h264.pps);
		for (int i = 0; i < fps; i++) {
			h264.compressFrame(new byte[CameraRun.W * CameraRun.H * 3 / 2]);
			raw.SaveVideoFrame(h264.h264Buff, h264.buffSize);
		}
		raw.raf.close();
		RecoderFile.videoFrameCount = 0; // the process that counted them is gone
		AACEncoder aac = new AACEncoder();
		aac.init(128000, 1, 16000, 16, AUDIO.getPath());
		// 32000 bytes of 16-bit mono at 16000 samples/s is one second of silence.
		aac.encode(new byte[32000]);
		aac.uninit();

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.hcxw_main_main_listview);
		// Opening the menu's item 1 is what finds and converts the leftover files.
		menu.performItemClick(null, 1, 1);
		double[] seconds = converted("C9302");
		assertEquals(1, seconds[0], 0.01);
		assertEquals(1, seconds[1], 0.15);
	}

	/** Records frames of grey into a new RecoderFile, as the camera screen does; returns the bytes written. */
	private static long record(int frames, int fps) throws Exception {
		RecoderFile raw = new RecoderFile();
		H264Encoder h264 = new H264Encoder(CameraRun.W, CameraRun.H, fps);
		raw.SaveHead(h264.sps, h264.pps);
		// Expects 8 bytes of framing with the head and 4 bytes per frame on top of the encoded
		// data.
		long n = 8 + h264.sps.length + h264.pps.length;
		for (int i = 0; i < frames; i++) {
			h264.compressFrame(new byte[CameraRun.W * CameraRun.H * 3 / 2]);
			raw.SaveVideoFrame(h264.h264Buff, h264.buffSize);
			n += 4 + h264.buffSize;
		}
		raw.raf.close();
		return n;
	}

	private static void aac(int bytes) {
		AACEncoder aac = new AACEncoder();
		aac.init(128000, 1, 16000, 16, AUDIO.getPath());
		aac.encode(new byte[bytes]);
		aac.uninit();
	}

	@Test
	public void shorterRecordingInACommaLocaleBecomesMp4AndAFailedOneKeepsItsFiles() throws Exception {
		int fps = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.fps));
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the previous locale is restored in
		// finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			// the camera gave no frame, so no MP4 can be made: the sound is kept
			record(0, fps);
			aac(32000);
			String mp4 = ShareData.SD_PHOTO_URL + "C9304/" + ShareUtils.getPhoneCurrentTime("yyyy-MM-dd-HH-mm-ss") + ".mp4";
			// Without a single frame, conversion fails: no MP4 is written and both inputs stay on
			// disk.
			new MP4Convert(mp4, VIDEO.getPath(), AUDIO.getPath(), 25, 0, "C9304").run();
			assertFalse(new File(mp4).exists());
			assertTrue(VIDEO.exists() && AUDIO.exists());

			// two seconds, then one: the file holds the second recording alone
			record(2 * fps, fps);
			long written = record(fps, fps);
			// The file's size equals the second recording alone, so a new RecoderFile starts the
			// file over.
			assertEquals(written, VIDEO.length());
			mp4 = ShareData.SD_PHOTO_URL + "C9303/" + ShareUtils.getPhoneCurrentTime("yyyy-MM-dd-HH-mm-ss") + ".mp4";
			new MP4Convert(mp4, VIDEO.getPath(), AUDIO.getPath(), 25, 25, "C9303").run();
			double[] seconds = converted("C9303");
			assertEquals(1, seconds[0], 0.01);
		} finally {
			Locale.setDefault(locale);
			VIDEO.delete();
			AUDIO.delete();
		}
	}

	@Test
	public void videoFileThatCannotBeOpenedIsSkipped() throws Exception {
		VIDEO.delete();
		// VIDEO becomes a directory, so it cannot be opened as a file; the test passes if no
		// exception escapes.
		assertTrue(VIDEO.mkdirs());
		try {
			RecoderFile raw = new RecoderFile();
			raw.SaveHead(new byte[] { 0x67 }, new byte[] { 0x68 });
			raw.SaveVideoFrame(new byte[] { 0x65 }, 1);
			raw.StopSave();
		} finally {
			VIDEO.delete();
		}
	}

	@Test
	public void stoppingTheMicrophoneMidFrameWaitsForThatFrame() throws Exception {
		AUDIO.getParentFile().mkdirs();
		CountDownLatch slow = new CountDownLatch(1);
		Thread[] capture = new Thread[1];
		// camera screens that earlier tests left open read this microphone too; threads made from now on are this one's
		long earlier = new Thread().getId();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int reads;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					// the eighth frame, which completes a chunk for the encoder, comes in slowly
					if (Thread.currentThread().getId() > earlier && ++reads == 8) {
						capture[0] = Thread.currentThread();
						slow.countDown();
						// While this capture thread sleeps, stopRecording is called, so it has to
						// wait for the frame to finish.
						Thread.sleep(500);
					} else {
						Thread.sleep(len / 32);
					}
				} catch (InterruptedException e) {
					return -1;
				}
				return len;
			}
		});
		try {
			AudioRecorder mic = new AudioRecorder(new NetEncoder(CameraRun.W, CameraRun.H, 25, 256, 0, "127.0.0.1", null, false), true);
			mic.startRecording();
			slow.await();
			// Called while the capture thread is still inside its slow eighth read.
			mic.stopRecording();
			// it returned only once the capture thread, stopped mid-frame, had ended
			assertFalse(capture[0].isAlive());
		} finally {
			ShadowAudioRecord.clearSource();
			AUDIO.delete();
		}
	}
}
