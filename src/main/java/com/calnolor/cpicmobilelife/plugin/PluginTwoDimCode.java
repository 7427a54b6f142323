/*
 * Sends the openTwoDimCode action's argument array to the shared handler as MSG_TYPE_TWODIMCODE
 * and replies OK without waiting; any other action gets OK with an empty string.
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
 * 二维码插件
 */
public class PluginTwoDimCode extends Plugin {

	private MyLogger logger = MyLogger.getLogger();
	public static String OPENTWODIMCODE = "openTwoDimCode";

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult mPluginResult = null;
		// Logged at error level on every call, before the action is matched.
		logger.e("======args===========" + args.length());
		logger.e("========action=============" + action);
		logger.e("====111111111111111111====callbackId=======" + callbackId);
		
		if (OPENTWODIMCODE.equals(action)) {
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			// The Message comes from the handler's pool and is queued, so it is handled on the
			// handler's thread after execute has returned.
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_TWODIMCODE;
			msg.obj = args;
			_handler.sendMessage(msg);
			mPluginResult = new PluginResult(Status.OK);
		} else {
			mPluginResult = new PluginResult(Status.OK, "");
		}

		return mPluginResult;
	}

}
