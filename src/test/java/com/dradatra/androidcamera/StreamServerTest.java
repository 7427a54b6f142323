/*
 * Checks the phone's side of the video platform's signalling: REGISTER and KEEPALIVE,
 * re-registering after missed answers, case info, take-photo commands and two-way voice. Each test
 * starts a CameraRun against the VideoPlatform and CameraBackend test servers, drives them, then
 * polls with until or waitFor until the platform has seen the expected messages or the app has
 * broadcast a screen flag. The static settings on VideoPlatform (keepalive period, answering) and
 * ShadowPhotoCamera.jpeg are set before or just after the run starts. close releases the run after
 * every test so the next one starts fresh.
 */
package com.dradatra.androidcamera;

import android.content.Intent;

import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.camera.JumpToCamera;
import com.dradatra.cpic.camera.ShadowPhotoCamera;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.widget.CustomDialog;
import com.dradatra.cpic.widget.Dialog_prompt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.CameraBackend;
import stubserver.VideoPlatform;

import static com.dradatra.cpic.camera.CameraTestSupport.jpeg;
import static com.dradatra.androidcamera.CameraRun.until;
import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's side of the video platform's signalling: registration, keepalive, commands, talk-back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class StreamServerTest {
	private CameraRun run;

	@After
	public void close() {
		run.close();
	}

	/**
	 * Reports whether the app has ever broadcast CAMERA_MAIN_ACTION with this "flag" extra.
	 * Robolectric records every broadcast, so a flag sent earlier still counts. The -9 default
	 * means an intent with no flag never matches a real flag. In these tests 4 marks the screen
	 * told it is ready and 1 the registration warning.
	 */
	private boolean heard(int flag) {
		for (Intent i : shadowOf(run.app).getBroadcastIntents()) {
			if (ShareData.CAMERA_MAIN_ACTION.equals(i.getAction()) && i.getIntExtra("flag", -9) == flag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first Dialog_prompt still on screen, or null when none is showing, so a dialog
	 * that has been dismissed does not count.
	 */
	private static Dialog_prompt warning() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof Dialog_prompt && d.isShowing()) {
				return (Dialog_prompt) d;
			}
		}
		return null;
	}

	@Test
	public void registersThenKeepsAliveAndScreenHearsReady() throws Exception {
		// A one-second keepalive period lets three keepalives arrive within the three-second wait
		// below.
		VideoPlatform.setKeepAliveSeconds(1);
		run = new CameraRun("CASE9001", false);
		until(3, () -> VideoPlatform.count("KEEPALIVE") >= 3);
		assertTrue(VideoPlatform.await("REGISTER", 0, 0).contains("<NetUnitType>PU</NetUnitType><DeviceID>"
				+ CameraRun.PHONE + "</DeviceID><Password>" + CameraRun.REG + "</Password>"));
		assertTrue(VideoPlatform.await("KEEPALIVE", 0, 0).contains("<DeviceID>" + CameraRun.PHONE + "</DeviceID>"));
		// Only one REGISTER may appear, because answered keepalives must not cause another
		// registration.
		assertEquals(1, VideoPlatform.count("REGISTER"));
		until(1, () -> heard(4));
		// -1 is the camera status the app must hold once it is registered and idle.
		assertEquals(-1, App.getAppInstance().getCurrentCameraStatus());
	}

	@Test
	public void registersAgainAfterThreeMissedKeepalives() throws Exception {
		VideoPlatform.setKeepAliveSeconds(1);
		run = new CameraRun("CASE9002", false);
		until(3, () -> VideoPlatform.count("KEEPALIVE") >= 2);
		assertEquals(1, VideoPlatform.count("REGISTER"));
		// From here on the platform stops answering, and kept marks how many keepalives were sent
		// before that.
		VideoPlatform.setAnswering(false);
		int kept = VideoPlatform.count("KEEPALIVE");
		until(5, () -> VideoPlatform.count("REGISTER") >= 2);
		// the third check in a row without an answer registers again (the answer to the last
		// keepalive before the switch may or may not have come in time)
		int unanswered = VideoPlatform.count("KEEPALIVE") - kept;
		assertTrue("" + unanswered, unanswered == 2 || unanswered == 3);
		VideoPlatform.setAnswering(true);
		// Once answers come back, keepalives must go on past the ones already counted, which shows
		// the new registration took.
		until(5, () -> VideoPlatform.count("KEEPALIVE") > kept + 3);
	}

	@Test
	public void unansweredRegistrationWarnsTheScreen() throws Exception {
		VideoPlatform.setAnswering(false);
		run = new CameraRun("CASE9003", false);
		until(8, () -> heard(1));
		// REGISTER goes every 3 s; the third without an answer tells the screen
		assertEquals(3, VideoPlatform.count("REGISTER"));
		assertNotNull(warning());
	}

	@Test
	public void caseInfoGivesScreenItsCaseAndStoresIt() throws Exception {
		// TAKEN makes the backend report that the phone's case has been taken, so the screen waits
		// for the case id from the platform.
		CameraBackend.setCaseStatus(CameraRun.PHONE, CameraBackend.TAKEN);
		// A null case id starts the run with no case, so only SENDCASEINFO can supply one.
		run = new CameraRun(null, false);
		VideoPlatform.await("REGISTER", 0, 5000);
		// the assessor has taken the new case; the screen waits for its id from the platform
		until(10, () -> JumpToCamera.is_getstatus);
		CustomDialog waiting = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialog && d.isShowing()) {
				waiting = (CustomDialog) d;
			}
		}
		assertNotNull(waiting);
		int seq = VideoPlatform.sendCaseInfo("C90042", "rear-end collision");
		String reply = VideoPlatform.await("SENDCASEINFO", 0, 5000);
		// The reply must echo the platform's own sequence number with status 200, which is how the
		// platform matches responses to requests.
		assertTrue(reply, reply.contains("<Sequence>" + seq + "</Sequence><CommandType>RESPONSE</CommandType>"
				+ "<WhichCommand>SENDCASEINFO</WhichCommand><Status>200</Status>"));
		CustomDialog shown = waiting;
		// The case id must be set and the waiting dialog closed, and the case must also be stored
		// in the database, as the next line checks.
		waitFor(5, () -> "C90042".equals(CameraMain.caseId) && !shown.isShowing());
		assertEquals("C90042", new SQLTools(run.app).readCaseInfo().getString("CaseID"));

		// only the first case counts; later ones are still answered
		VideoPlatform.sendCaseInfo("C90043", "other");
		// Index 1 is the second SENDCASEINFO reply. Draining the main looper afterwards makes any
		// update the second case posted run before the case id is checked.
		assertNotNull(VideoPlatform.await("SENDCASEINFO", 1, 5000));
		ShadowLooper.idleMainLooper();
		assertEquals("C90042", CameraMain.caseId);
	}

	@Test
	public void takePhotoCommandShootsOnceInThreeSeconds() throws Exception {
		run = new CameraRun("CASE9005", false);
		ShadowPhotoCamera.jpeg = jpeg(640, 480);
		VideoPlatform.await("REGISTER", 0, 5000);
		File photos = new File(ShareData.SD_PHOTO_URL + "CASE9005");
		// Two commands back to back. Only the first may shoot, yet both are answered with OK.
		VideoPlatform.sendTakePhoto();
		VideoPlatform.sendTakePhoto();
		String reply = VideoPlatform.await("SENDTAKEPHOTO", 0, 5000);
		assertTrue(reply, reply.contains("<Status>200</Status><Description>OK</Description>"));
		waitFor(10, () -> photos.list() != null && photos.list().length == 1);
		// Gives a late second shot time to write its file before the count is checked again.
		Thread.sleep(500);
		assertEquals(1, photos.list().length);
		// With a zero wait, a null here means no second SENDTAKEPHOTO reply had arrived by the
		// time of this check.
		assertNull(VideoPlatform.await("SENDTAKEPHOTO", 1, 0));

		// Advancing the looper three seconds ends the one-shot window, so the next command shoots
		// again.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(1000); // photos are named by the second of the wall clock, which Robolectric does not move
		VideoPlatform.sendTakePhoto();
		assertNotNull(VideoPlatform.await("SENDTAKEPHOTO", 1, 5000));
		waitFor(10, () -> photos.list() != null && photos.list().length == 2);
	}

	@Test
	public void commandFromAnotherSocketIsIgnored() throws Exception {
		run = new CameraRun("CASE9007", false);
		ShadowPhotoCamera.jpeg = jpeg(640, 480);
		VideoPlatform.await("REGISTER", 0, 5000);
		// A well-formed SENDTAKEPHOTO request sent from a new socket, not from the platform's, to
		// the phone's UDP port.
		byte[] take = ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><PPVSPMessage><Version>0.1</Version>"
				+ "<Sequence>99</Sequence><CommandType>REQUEST</CommandType><Command>SENDTAKEPHOTO</Command><Params></Params>"
				+ "</PPVSPMessage>").getBytes("UTF-8");
		try (java.net.DatagramSocket other = new java.net.DatagramSocket()) {
			other.send(new java.net.DatagramPacket(take, take.length, java.net.InetAddress.getByName(VideoPlatform.address()),
					StreamServer.udpSocket.getLocalPort()));
		}
		// No reply within 1.5 s shows the request was dropped. The real command below is then
		// reply index 0, which proves the foreign one produced no reply at all.
		assertNull(VideoPlatform.await("SENDTAKEPHOTO", 0, 1500));
		VideoPlatform.sendTakePhoto();
		assertNotNull(VideoPlatform.await("SENDTAKEPHOTO", 0, 5000));
	}

	@Test
	public void talkBackSendsMicrophoneAndPlaysPlatformVoice() throws Exception {
		List<byte[]> played = new ArrayList<byte[]>();
		// Robolectric calls this from the audio thread, so every access to played is synchronized.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> {
			synchronized (played) {
				played.add(data);
			}
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			run = new CameraRun("CASE9006", false);
			VideoPlatform.await("REGISTER", 0, 5000);
			// 0x01020304 is the session, which appears as decimal 16909060 in the reply and as
			// bytes 1, 2, 3, 4 in each uplink packet's header.
			int seq = VideoPlatform.startVoice(0x01020304, 2);
			String reply = VideoPlatform.await("STARTVOICETALKORBROADCAST", 0, 5000);
			assertTrue(reply, reply.contains("<Sequence>" + seq + "</Sequence>") && reply.contains("<Session>16909060</Session><TOIP>"
					+ VideoPlatform.address() + "</TOIP><TOPORT>7660</TOPORT><UseRawVoiceData>1</UseRawVoiceData>"));
			waitFor(5, () -> VideoPlatform.voice().size() >= 10);
			// Packet 5 is taken so that start-up packets are past. Each uplink packet is 96 bytes:
			// a 16-byte header followed by codec data, of which bytes 16 to 56 form one 40-byte
			// frame.
			byte[] up = VideoPlatform.voice().get(5);
			assertEquals(96, up.length);
			byte[] ip = java.net.InetAddress.getByName(VideoPlatform.address()).getAddress();
			assertArrayPrefix(new byte[] { 0x41, 0, 0, 0x10, ip[0], ip[1], ip[2], ip[3], 1, 2, 3, 4, 0, 2, 0x1D, (byte) 0xEC }, up);
			// the codec frames carry the 500 Hz tone: decoded, they swing both ways
			byte[] pcm = new AndroidDecode().getFrame(java.util.Arrays.copyOfRange(up, 16, 56), 40);
			int min = 0, max = 0;
			for (int i = 0; i < pcm.length; i += 2) {
				int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
				min = Math.min(min, s);
				max = Math.max(max, s);
			}
			assertTrue(min <= -4096 && max >= 4096);

			// Encoding 640 bytes of silence yields at least one 40-byte frame. One silent frame
			// and one tone frame are sent together, and each must come out as its own 640-byte
			// write to the audio track.
			byte[] frames = new AndroidDecode().setFrame(new byte[640], 640);
			byte[] loud = tone();
			byte[] two = new byte[80];
			System.arraycopy(frames, 0, two, 0, 40);
			System.arraycopy(loud, 0, two, 40, 40);
			VideoPlatform.sendVoice(two);
			waitFor(5, () -> {
				synchronized (played) {
					return played.size() >= 2;
				}
			});
			synchronized (played) {
				assertEquals(640, played.get(0).length);
				assertEquals(640, played.get(1).length);
				// The second write must equal the decoded tone frame byte for byte, so frames are
				// played in order and without change.
				assertTrue(java.util.Arrays.equals(new AndroidDecode().getFrame(loud, 40), played.get(1)));
			}

			VideoPlatform.stopVoice();
			// After 300 ms for packets in flight, the uplink count must stay the same for the next
			// 500 ms, which shows the microphone stream stopped.
			Thread.sleep(300);
			int n = VideoPlatform.voice().size();
			Thread.sleep(500);
			assertEquals(n, VideoPlatform.voice().size());
			assertFalse(CameraMain.mNetEncoder.isTalkBack());

			// a player stopped before its thread runs ends too
			UDPForAudio early = new UDPForAudio(new ArrayList<byte[]>());
			early.Stop();
			early.setDaemon(true);
			early.start();
			early.join(1000);
			assertFalse(early.isAlive());
		} finally {
			// The listener is static in ShadowAudioTrack, so it is removed even when the test
			// fails, keeping it out of later tests.
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	/**
	 * Builds 320 little-endian 16-bit samples (640 bytes) of a sine wave with a 32-sample period
	 * and an amplitude of 12000, then encodes them. The test uses the first 40 bytes of the result
	 * as one frame.
	 */
	private static byte[] tone() {
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			short s = (short) (12000 * Math.sin(2 * Math.PI * i / 32));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return new AndroidDecode().setFrame(pcm, 640);
	}

	/**
	 * Compares as strings so a failure shows both arrays. copyOf pads a short actual array with
	 * zeros, so it fails the assertion instead of throwing.
	 */
	private static void assertArrayPrefix(byte[] expected, byte[] actual) {
		assertEquals(java.util.Arrays.toString(expected),
				java.util.Arrays.toString(java.util.Arrays.copyOf(actual, expected.length)));
	}
}
