/*
 * Stand-in for the launcher of the UnionPay UPOMP payment plug-in. It keeps what it received (the
 * order XML and the test flag) so that a run can see it, and answers unpaid: the plug-in's payment
 * screens are not there, so the order is never paid.
 */
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.os.Bundle;

public class PluginHelper {
	/** What the stand-in answers for every order. */
	public static final String RESULT_UNPAID = "unpaid";

	/** The last launch: the caller and its bundle. */
	public static Activity lastActivity = null;
	public static Bundle lastBundle = null;

	/** The order XML of the last launch, as text. */
	public static String lastXml() {
		byte[] xml = lastBundle == null ? null : lastBundle.getByteArray("xml");
		return xml == null ? null : new String(xml);
	}

	/** Whether the last launch asked for the test environment. */
	public static boolean lastTest() {
		return lastBundle != null && lastBundle.getBoolean("test");
	}

	public static String LaunchPlugin(Activity activity, Bundle bundle) {
		lastActivity = activity;
		lastBundle = bundle;
		return RESULT_UNPAID;
	}
}
