/*
 * Launches the payment plugin in test mode when the activity is created: it puts a true "test"
 * flag and a fixed launch-pay request XML, as bytes, into a Bundle and hands that Bundle to
 * PluginHelper.LaunchPlugin.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.upomp.lthj.util.PluginHelper;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = new  Bundle();
		bundle.putBoolean("test", true);
		// getBytes uses the platform default charset, which is UTF-8 on Android and matches the
		// encoding the XML declares.
		bundle.putByteArray("xml", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><info version=\"1.0.0\"><application>LanchPay.Rsp</application><merchantId>MERCHANT_ID_PLACEHOLDER</merchantId><merchantOrderId>201304161803448</merchantOrderId><merchantOrderTime>20130416180344</merchantOrderTime><sign>coAOFGah0ak8m/j+bxqqQNmLWlEzEE6zbx2FQl2uLRwUbyjNuPuPhpABtGUF+Us+cki4FAcpRZmfu1WT9goSTfF9D6fnSFWyksNW0Y/8Vlt6/oyUKCtxEcpZGdQoFB9G2v1+q7hAiMF8c6KwYVGGwgslnxjQZnJEHNDJpwqO3Wo=</sign><payResultUrl>http://203.0.113.60:8081/qzjy/GateWay/test000.action</payResultUrl></info>".getBytes());

		PluginHelper.LaunchPlugin(this, bundle);
	}

}
