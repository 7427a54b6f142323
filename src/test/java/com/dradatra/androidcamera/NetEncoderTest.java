/*
 * Checks how NetEncoder packs H.264 NALs into packets with a 13-byte prefix followed by a 12-byte
 * RTP header, so the NAL data starts at offset 25. A unit test feeds single NALs and checks
 * fragmentation, markers, sequence numbers, timestamps and SSRC. The two end-to-end tests run
 * CameraRun against VideoPlatform, collect what arrives on a UDP or TCP sink, rebuild the Annex-B
 * stream with annexB, and have ffprobe count the decodable frames. After TEARDOWN or BYE, extra
 * frames must add no bytes.
 */
package com.dradatra.androidcamera;

import android.util.Base64;

import com.dradatra.cpic.camera.ShadowPhotoCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.VideoPlatform;

import static com.dradatra.cpic.camera.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Video to the platform: the camera's frames encoded and packetised, over UDP on PLAY and over TCP on
 * INVITESTREAM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class NetEncoderTest {
	private CameraRun run;

	@After
	public void close() {
		if (run != null) {
			run.close();
		}
	}

	private static int u16(byte[] b, int i) {
		// Big-endian unsigned 16-bit read.
		return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
	}

	/** Rebuilds the Annex-B stream from the packets' single NALs and FU-A fragments; checks each header. */
	private static byte[] annexB(List<byte[]> packets) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> hk = new ArrayList<Integer>();
		for (byte[] p : packets) {
			// Every packet starts with 0x8060 and has 0x0D at byte 12; the RTP header follows at
			// offset 13.
			assertEquals(0x8060, u16(p, 0));
			assertEquals(0x0D, p[12]);
			// Bytes 2-3 hold the packet number that the final check requires to form one unbroken
			// run.
			hk.add(u16(p, 2));
			if (p.length == 53 || (p[14] & 0xff) == 0xE2) {
				continue; // stream head, audio
			}
			// The NAL header, or for a fragment the FU indicator, sits at offset 25.
			int type = p[25] & 0x1f;
			if (type == 28) {
				if ((p[26] & 0x80) != 0) {
					// On a start fragment, the NAL header is rebuilt from the indicator's F and
					// NRI bits and the FU header's type, e.g. 0x7C and 0x85 give 0x65.
					out.write(new byte[] { 0, 0, 0, 1, (byte) ((p[25] & 0xe0) | (p[26] & 0x1f)) }, 0, 5);
				}
				// Fragment data follows the two FU bytes.
				out.write(p, 27, p.length - 27);
			} else {
				out.write(new byte[] { 0, 0, 0, 1 }, 0, 4);
				out.write(p, 25, p.length - 25);
			}
		}
		// The audio and camera threads number their packets apart from queueing them, so only the set of
		// numbers is checked: none lost, none twice.
		Collections.sort(hk);
		for (int i = 1; i < hk.size(); i++) {
			assertEquals(hk.get(i - 1) + 1, (int) hk.get(i));
		}
		return out.toByteArray();
	}

	/** ffprobe's count of decodable frames and the size, e.g. "320x240 40". */
	static String probe(byte[] h264) throws Exception {
		File f = File.createTempFile("stream", ".264");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(h264);
		}
		// With "x" as the separator, the output is width, height and read frames, all split by x.
		return ffprobe("-count_frames", "-select_streams", "v", "-show_entries",
				"stream=width,height,nb_read_frames", "-of", "csv=p=0:s=x", f.getPath());
	}

	static String ffprobe(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffprobe", "-v", "error"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// stderr is merged into stdout and read before waitFor, so a full pipe cannot stall the
		// process.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	public void fragmentsLargeNalsAsFuAAndKeysStartWithParameterSets() {
		// The SSRC is taken from the low 32 bits of this static ID, 0x55667788.
		StreamServer.ID = 0x1122334455667788L;
		NetEncoder e = new NetEncoder(CameraRun.W, CameraRun.H, 15, 0, 0, null, null, false);
		// An IDR NAL header 0x65 (NRI 3, type 5); bytes 1 and 2499 mark the first and last body
		// bytes so they can be found in the fragments.
		byte[] idr = new byte[2500];
		idr[0] = 0x65;
		idr[1] = 7;
		idr[2499] = 9;
		e.GetOneFramePackages(0, idr.length, idr);
		List<byte[]> p = NetEncoder.packageList;
		// One 53-byte stream head, the SPS, the PPS and three fragments.
		assertEquals(6, p.size());
		assertEquals(53, p.get(0).length);
		assertEquals("IMKH", new String(p.get(0), 13, 4));
		assertEquals(25 + e.h264Encoder.sps.length, p.get(1).length);
		assertEquals(0x60, p.get(1)[13 + 1]); // no marker on SPS and PPS
		assertEquals(e.h264Encoder.pps[0], p.get(2)[25]);
		// 2499 body bytes: 1099 + 1099 + 301, marker only on the last fragment
		int[] lengths = { 1126, 1126, 25 + 2 + 301 };
		// The indicator is 0x60|28 = 0x7C; the headers add the start bit 0x80 or the end bit 0x40
		// to type 5.
		int[] fuHeaders = { 0x85, 0x05, 0x45 };
		// Byte 14 is the RTP marker bit plus payload type 96, so 0xE0 marks the end of the frame.
		int[] markers = { 0x60, 0x60, 0xE0 };
		for (int i = 0; i < 3; i++) {
			byte[] f = p.get(3 + i);
			assertEquals(lengths[i], f.length);
			assertEquals(0x7C, f[25] & 0xff);
			assertEquals(fuHeaders[i], f[26] & 0xff);
			assertEquals(markers[i], f[14] & 0xff);
			// The PPS takes the SPS number + 1, so the fragments continue from + 2.
			assertEquals(u16(p.get(1), 15) + 2 + i, u16(f, 15)); // RTP sequence runs on
			// The SSRC appears in bytes 8-11 of the prefix and bytes 21-24 of the RTP header.
			assertEquals(0x55667788, (int) (((f[8] & 0xffL) << 24) | ((f[9] & 0xff) << 16) | ((f[10] & 0xff) << 8) | (f[11] & 0xff)));
			assertEquals(Arrays.toString(Arrays.copyOfRange(f, 8, 12)), Arrays.toString(Arrays.copyOfRange(f, 21, 25)));
		}
		// The first body byte comes right after the two FU bytes, at offset 27.
		assertEquals(7, p.get(3)[27]);
		assertEquals(9, p.get(5)[p.get(5).length - 1]);

		// up to 1100 bytes a NAL goes whole, with the marker; the timestamp moves one frame (90000/15)
		e.clearStream();
		byte[] slice = new byte[1100];
		slice[0] = 0x41;
		e.GetOneFramePackages(1, slice.length, slice);
		slice = new byte[1101];
		slice[0] = 0x41;
		// 1101 bytes leave a 1100-byte body, split into 1099 + 1 bytes, so the last fragment is 25
		// + 2 + 1 bytes.
		e.GetOneFramePackages(1, slice.length, slice);
		assertEquals(3, p.size());
		assertEquals(25 + 1100, p.get(0).length);
		assertEquals(0x41, p.get(0)[25]);
		assertEquals(0xE0, p.get(0)[14] & 0xff);
		assertEquals(0x5C, p.get(1)[25] & 0xff); // F=0, NRI=2, type 28
		// The start bit plus type 1 gives 0x81, and the end bit plus type 1 gives 0x41.
		assertEquals(0x81, p.get(1)[26] & 0xff);
		assertEquals(0x41, p.get(2)[26] & 0xff);
		assertEquals(25 + 2 + 1, p.get(2).length);
		// Both fragments carry the second frame's timestamp, 6000 ticks after the first.
		assertEquals(6000, ts(p.get(1)) - ts(p.get(0)));
		assertEquals(ts(p.get(1)), ts(p.get(2)));
	}

	private static int ts(byte[] p) {
		// The RTP timestamp occupies bytes 17-20.
		return u16(p, 17) << 16 | u16(p, 19);
	}

	@Test
	public void playSendsCameraVideoOverUdpUntilTeardown() throws Exception {
		run = new CameraRun("CASE9101", false);
		VideoPlatform.await("REGISTER", 0, 5000);
		int port = VideoPlatform.openUdpSink();
		// The phone's SETUP reply must repeat this sequence number and report the sink port.
		int seq = VideoPlatform.setup(port);
		String setup = VideoPlatform.await("SETUP", 0, 5000);
		assertTrue(setup, setup.contains("<Sequence>" + seq + "</Sequence>")
				&& setup.contains("<InternetSourcePort>" + port + "</InternetSourcePort><LocalSoucePort>2288</LocalSoucePort>"));
		// 17 is the length of "<StreamHdrBase64>"; the header carried there is the same "IMKH"
		// head.
		String hdr = setup.substring(setup.indexOf("<StreamHdrBase64>") + 17, setup.indexOf("</StreamHdrBase64>"));
		assertEquals("IMKH", new String(Base64.decode(hdr, Base64.DEFAULT), 0, 4));
		VideoPlatform.play(port);
		VideoPlatform.await("PLAY", 0, 5000);
		// the phone answers before it starts sending; frames go out once its stream head has come
		CameraRun.until(5, () -> !VideoPlatform.udpMedia().isEmpty());
		run.frames(2500);
		List<byte[]> got = VideoPlatform.udpMedia();
		// The first packet to arrive is the 53-byte stream head.
		assertEquals(53, got.get(0).length);
		int audio = 0;
		for (byte[] b : got) {
			// Audio packets are 105 bytes long and carry marker plus type 0xE2.
			if (b.length == 105 && (b[14] & 0xff) == 0xE2) {
				audio++;
			}
		}
		// About 2.5 s of the tone should yield at least 30 audio packets.
		assertTrue(audio >= 30);
		String[] probed = probe(annexB(got)).split("x");
		assertEquals("320x240", probed[0] + "x" + probed[1]);
		assertTrue(Integer.parseInt(probed[2]) >= 10);

		VideoPlatform.teardown();
		VideoPlatform.await("TEARDOWN", 0, 5000);
		// Lets packets already in flight arrive before counting.
		Thread.sleep(300);
		int n = VideoPlatform.udpMedia().size();
		run.frames(500);
		assertEquals(n, VideoPlatform.udpMedia().size());
	}

	@Test
	public void tcpInviteSendsFramedVideoUntilBye() throws Exception {
		run = new CameraRun("CASE9102", false);
		VideoPlatform.await("REGISTER", 0, 5000);
		int port = VideoPlatform.openTcpSink();
		VideoPlatform.inviteStream(port);
		assertTrue(VideoPlatform.await("INVITESTREAM", 0, 5000).contains("<Status>200</Status>"));
		// the phone answers before it connects; frames go out once the sink is connected
		CameraRun.until(5, () -> VideoPlatform.tcpMedia().length > 0);
		run.frames(2500);
		VideoPlatform.byeStream();
		Thread.sleep(300);
		byte[] all = VideoPlatform.tcpMedia();
		// The TCP stream opens with this 8-byte header, the phone number followed by a zero byte
		// at offset 12, and "4HKH" at offset 140; packets start at 256.
		assertEquals("[1, 0, 1, 1, 0, 40, 0, 0]", Arrays.toString(Arrays.copyOf(all, 8)));
		assertEquals(CameraRun.PHONE, new String(all, 12, CameraRun.PHONE.length()));
		assertEquals(0, all[12 + CameraRun.PHONE.length()]);
		assertEquals("4HKH", new String(all, 140, 4));
		List<byte[]> packets = new ArrayList<byte[]>();
		int i = 256;
		while (i < all.length) {
			// Each packet is framed as 0x24, channel 0 and a 2-byte length.
			assertEquals(0x24, all[i]);
			assertEquals(0, all[i + 1]);
			int len = u16(all, i + 2);
			packets.add(Arrays.copyOfRange(all, i + 4, i + 4 + len));
			i += 4 + len;
		}
		// The walk must end exactly at the last byte, so no packet was cut off.
		assertEquals(all.length, i);
		String[] probed = probe(annexB(packets)).split("x");
		assertEquals("320", probed[0]);
		assertTrue(Integer.parseInt(probed[2]) >= 10);
		run.frames(500);
		// Frames sent after BYE add no bytes.
		assertEquals(all.length, VideoPlatform.tcpMedia().length);
	}
}
