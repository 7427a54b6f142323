/*
 * Stand-in for the UnionPay UPOMP plug-in's link to the host app's resources: gives the app's R ids
 * of the label layout that RXLabel inflates.
 */
package com.unionpay.upomp.lthj.link;

import com.calnolor.cpicmobilelife.R;

public class PluginLink {

	public static int getLayoutupomp_lthj_rxlabel() {
		return R.layout.upomp_lthj_rxlabel;
	}

	public static int getIdupomp_lthj_rxlabel_tv() {
		return R.id.upomp_lthj_rxlabel_tv;
	}

	public static int getIdupomp_lthj_rxlabel_title() {
		return R.id.upomp_lthj_rxlabel_title;
	}
}
