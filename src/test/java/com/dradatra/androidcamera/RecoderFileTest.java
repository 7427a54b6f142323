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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServers;
import stubserver.VideoPlatform;

import static com.dradatra.androidcamera.CameraRun.until;
import static com.dradatra.androidcamera.NetEncoderTest.ffprobe;
import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recording on the camera screen: video.264 and audio.aac become <case>/<time>.mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class RecoderFileTest {
	private static final File VIDEO = new File(ShareData.SD_PHOTO_URL + "video/video.264");
	private static final File AUDIO = new File(ShareData.SD_PHOTO_URL + "video/audio.aac");

	/** The one MP4 of the case once the inputs are gone: H.264 and AAC, and their lengths in seconds. */
	private static double[] converted(String caseId) throws Exception {
		File dir = new File(ShareData.SD_PHOTO_URL + caseId);
		waitFor(30, () -> dir.list() != null && dir.list().length == 1 && !VIDEO.exists() && !AUDIO.exists());
		File mp4 = dir.listFiles()[0];
		assertTrue(mp4.getName(), mp4.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
		String[] probed = ffprobe("-show_entries", "stream=codec_name,width,height,duration", "-of", "csv=p=0", mp4.getPath()).split("\n");
		assertTrue(probed[0], probed[0].startsWith("h264,320,240,"));
		assertTrue(probed[1], probed[1].startsWith("aac,"));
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
		until(5, () -> "C9301".equals(CameraMain.caseId));
		Thread.sleep(3000);
		camera.interrupt();
		camera.join();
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
		aac.encode(new byte[32000]);
		aac.uninit();

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.hcxw_main_main_listview);
		menu.performItemClick(null, 1, 1);
		double[] seconds = converted("C9302");
		assertEquals(1, seconds[0], 0.01);
		assertEquals(1, seconds[1], 0.15);
	}
}
