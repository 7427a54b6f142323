/*
 * Request codes offset from a zero base: 1 for pay, 2 for the install check.
 */
package com.calnolor.cpicmobilelife.alipay;

public final class AlixId {
	public static final int BASE_ID =0;

	public final static int RQF_PAY = BASE_ID + 1;

	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;



}
