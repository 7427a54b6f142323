/*
 * Builds TestActivity and checks, through the last-call fields of PluginHelper, that the activity
 * itself started the plug-in, in test mode, with an order XML naming LanchPay.Rsp.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import static org.junit.Assert.assertTrue;

import com.unionpay.upomp.lthj.util.PluginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test screen launches the UnionPay plug-in with its fixed test order. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void launchesThePluginWithTheTestOrder() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertTrue(PluginHelper.lastActivity == activity);
		assertTrue(PluginHelper.lastTest());
		assertTrue(PluginHelper.lastXml().contains("<application>LanchPay.Rsp</application>"));
	}
}
