/*
 * Stand-in for the Alipay secure-pay service call of the Alipay mobile payment SDK. It takes the
 * order and answers unpaid: the reply posted to the caller's handler has the SDK's form
 * "resultStatus={code};memo={text};result={order}" with a status other than 9000 (paid).
 */
package com.calnolor.cpicmobilelife.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	/** Status the stand-in answers: the order was not paid. */
	public static final String STATUS_UNPAID = "4000";

	/** The last order received, so that a run can see it. */
	public static String lastOrder = null;

	/**
	 * Starts paying the order; the reply comes later to callback as message what.
	 * 
	 * @return whether the payment was started
	 */
	public boolean pay(String orderInfo, Handler callback, int what,
			Activity activity) {
		if (orderInfo == null || callback == null) {
			return false;
		}
		lastOrder = orderInfo;
		String reply = "resultStatus={" + STATUS_UNPAID
				+ "};memo={unpaid: payment service stand-in};result={"
				+ orderInfo + "}";
		callback.sendMessage(callback.obtainMessage(what, reply));
		return true;
	}
}
