/*
 * Robolectric test that starts NetService with location on and feeds it a GPS fix through the
 * shadow LocationManager. It checks that BaiduLocation keeps that fix. It also checks that
 * PictureFactory draws a location line on a photo only when a fix is given. Watermark text is
 * found by counting yellow pixels in a band of rows, so the test depends on the watermark's colour
 * and position.
 */
package com.dradatra.cpic.camera.picture;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.calnolor.cpicmobilelife.R;
import com.dradatra.cpic.camera.CameraTestSupport;
import com.dradatra.cpic.location.BaiduLocation;
import com.dradatra.cpic.service.NetService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLocationTest {
	private static final String PHONE = "13800138006";

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Test
	public void netServiceTakesFixesEveryFiveMinutesAndWatermarkCarriesTheLast() throws Exception {
		Application app = CameraTestSupport.login(PHONE, "606606", true, true, true);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent start = new Intent(app, NetService.class).putExtra("isOpenLocation", true).putExtra("isSavePhotos", true)
				.putExtra("phoneNum", PHONE).putExtra("regNum", "606606").putExtra("isVIP", true);
		// create followed by startCommand (flags 0, startId 1) registers the GPS request, whose
		// interval must be 5 * 60 * 1000 = 300000 ms.
		ServiceController<NetService> service = Robolectric.buildService(NetService.class, start).create().startCommand(0, 1);
		assertEquals(5 * 60 * 1000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// The shadow delivers the fix through the main looper, so it is idled before BaiduLocation
		// is read.
		ShadowLooper.idleMainLooper();
		assertTrue(BaiduLocation.LOCATION_SUCCESS);
		assertEquals(121.4737, BaiduLocation.currentLocation.getLongitude(), 1e-9);

		byte[] shot = CameraTestSupport.jpeg(640, 480);
		String path = app.getCacheDir() + "/w.jpg";
		// The same shot and logo are drawn twice at 640x480, once with the current fix and once
		// with none, so any difference comes from the location.
		Bitmap located = new PictureFactory(app, shot, BaiduLocation.currentLocation, R.drawable.hcxw_chewei_nomal, path).drawPicture(640, 480);
		Bitmap plain = new PictureFactory(app, shot, null, R.drawable.hcxw_chewei_nomal, path).drawPicture(640, 480);
		// the location line sits above the bottom (time) line only when there is a fix
		assertTrue(textPixels(located, 410, 438) > 20);
		assertEquals(0, textPixels(plain, 410, 438));

		service.destroy();
		// Destroying the service must remove its location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/** Watermark-coloured (yellow) pixels in the rows y0..y1 of the left half. */
	private static int textPixels(Bitmap b, int y0, int y1) {
		// A pixel counts when red and green are both above 180 and blue is below 100; y1 is
		// exclusive, so the call above scans rows 410 to 437.
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < b.getWidth() / 2; x++) {
				int p = b.getPixel(x, y);
				if (((p >> 16) & 0xff) > 180 && ((p >> 8) & 0xff) > 180 && (p & 0xff) < 100) {
					n++;
				}
			}
		}
		return n;
	}
}
