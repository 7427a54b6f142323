/*
 * Stand-in for the Alipay secure-pay service check of the Alipay mobile payment SDK: the stand-in
 * service (MobileSecurePayer) is always there, so nothing needs installing.
 */
package com.calnolor.cpicmobilelife.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	private final Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/** Whether the secure-pay service is installed. */
	public boolean detectMobile_sp() {
		return mContext != null;
	}
}
