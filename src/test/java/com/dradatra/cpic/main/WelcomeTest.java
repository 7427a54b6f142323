/*
 * Checks where the splash screen goes and when: after three seconds of main-looper time it opens
 * Guide on a first run with an empty database, or Main once the first-run rows exist.
 * serverComesFromTheSim checks that SIMInfo.getProvidersName sets the static server addresses in
 * ShareData from the SIM's subscriber id, so each call overwrites what the last one set.
 */
package com.dradatra.cpic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.SIMInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private static Welcome start() {
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	@Test
	public void firstRunOpensGuideAfterThreeSeconds() {
		Welcome w = start();
		// 2900 ms is just short of the delay, so nothing is started yet; the further 100 ms
		// reaches exactly three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(w).getNextStartedActivity());
		assertFalse(w.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(Guide.class.getName(), next.getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void laterRunOpensMain() {
		SurveyFixture.afterFirstRun();
		Welcome w = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Main.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverComesFromTheSim() {
		// The shadow TelephonyManager supplies the subscriber id that SIMInfo reads; none is set
		// yet.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// no SIM: the telecom server
		new SIMInfo(RuntimeEnvironment.getApplication()).getProvidersName();
		assertEquals("127.0.0.1", ShareData.SERVERIP);
		assertEquals("http://127.0.0.1/service/query_device_psw_vip.php?", ShareData.CHECK_REQUEST_ADDRESS);
		// a unicom SIM (46001) gets the unicom server, any other the telecom one
		shadowOf(tm).setSubscriberId("460011234567890");
		new SIMInfo(RuntimeEnvironment.getApplication()).getProvidersName();
		assertEquals("http://127.0.0.2/service/getregcode.php?", ShareData.GET_REGIST_NUMMBER);
		shadowOf(tm).setSubscriberId("460001234567890");
		new SIMInfo(RuntimeEnvironment.getApplication()).getProvidersName();
		assertEquals("127.0.0.1", ShareData.SERVERIP);
	}
}
