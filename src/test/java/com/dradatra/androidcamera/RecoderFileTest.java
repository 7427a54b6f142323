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

	/** The one MP4 of the case once the inputs are gone, and what ffprobe finds in it. */
	private static String converted(String caseId) throws Exception {
		File dir = new File(ShareData.SD_PHOTO_URL + caseId);
		waitFor(30, () -> dir.list() != null && dir.list().length == 1 && !VIDEO.exists() && !AUDIO.exists());
		File mp4 = dir.listFiles()[0];
		assertTrue(mp4.getName(), mp4.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
		return ffprobe("-show_entries", "stream=codec_name,width,height:format=duration", "-of", "csv=p=0", mp4.getPath());
	}

	@Test
	public void recordingOnExitBecomesMp4InTheCaseSentLater() throws Exception {
		CameraRun run = new CameraRun(null, true);
		VideoPlatform.await("REGISTER", 0, 5000);
		VideoPlatform.sendCaseInfo("C9301", "parking damage");
		until(5, () -> "C9301".equals(CameraMain.caseId));
		run.frames(3000);
		run.close();
		String[] probed = converted("C9301").split("\n");
		assertEquals("h264,320,240", probed[0]);
		assertEquals("aac", probed[1]);
		double seconds = Double.parseDouble(probed[2]);
		assertTrue("" + seconds, seconds > 2 && seconds < 5);
	}

	@Test
	public void leftoverRecordingIsConvertedWhenTheSurveyOpensAgain() throws Exception {
		StubServers.start();
		Application app = CameraTestSupport.login(CameraRun.PHONE, CameraRun.REG, true, false, false);
		new SQLTools(app).insertCaseInFo(CameraRun.REG, "C9302", 0, "", ShareUtils.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// what a killed camera screen leaves: one second of each
		RecoderFile raw = new RecoderFile();
		H264Encoder h264 = new H264Encoder(CameraRun.W, CameraRun.H, 15);
		raw.SaveHead(h264.sps, h264.pps);
		for (int i = 0; i < 15; i++) {
			h264.compressFrame(new byte[CameraRun.W * CameraRun.H * 3 / 2]);
			raw.SaveVideoFrame(h264.h264Buff, h264.buffSize);
		}
		raw.raf.close();
		AACEncoder aac = new AACEncoder();
		aac.init(128000, 1, 16000, 16, AUDIO.getPath());
		aac.encode(new byte[32000]);
		aac.uninit();

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.hcxw_main_main_listview);
		menu.performItemClick(null, 1, 1);
		String[] probed = converted("C9302").split("\n");
		assertEquals("h264,320,240", probed[0]);
		assertEquals("aac", probed[1]);
	}
}
