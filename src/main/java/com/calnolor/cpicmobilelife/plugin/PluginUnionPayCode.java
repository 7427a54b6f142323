/*
 * Posts the openUnionPayCode action's argument array to the shared handler as MSG_TYPE_UNIONPAY
 * and returns OK straight away; unmatched actions get OK with an empty string.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;

import org.json.JSONArray;

/** 
 * 银联插件
 */
public class PluginUnionPayCode extends Plugin {

	private static final MyLogger logger = MyLogger.getLogger();// 日志
	public static String OPENUNIONPAYCODE = "openUnionPayCode";// 银联支付

	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		PluginResult mPluginResult = null;

		if (OPENUNIONPAYCODE.equals(action)) {
			Handler _handler = PluginJavascriptCallBack.getInstance()
					.getHandler();
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_UNIONPAY;
			msg.obj = args;
			_handler.sendMessage(msg);
			// This OK is returned before the handler runs, so it says nothing about what the
			// handler does with the message.
			mPluginResult = new PluginResult(Status.OK);

		} else {
			mPluginResult = new PluginResult(Status.OK, "");
		}

		return mPluginResult;
	}

}
