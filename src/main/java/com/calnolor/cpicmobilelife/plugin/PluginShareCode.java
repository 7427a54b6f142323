/*
 * Forwards the openShare action's argument array to the shared handler as MSG_TYPE_SHARECODE and
 * reports OK without waiting; any other action yields OK with an empty string.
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
 * 分享插件
 */
public class PluginShareCode extends Plugin {

	private MyLogger logger = MyLogger.getLogger();
	public static String OPENSHARE = "openShare";

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult mPluginResult = null;
		// equals is case-sensitive, so openshare or OpenShare falls through to the else branch.
		if (OPENSHARE.equals(action)) {
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_SHARECODE;
			msg.obj = args;
			_handler.sendMessage(msg);
			// Unlike the fallback branch, this OK result is built without a message payload.
			mPluginResult = new PluginResult(Status.OK);
		} else {
			mPluginResult = new PluginResult(Status.OK, "");
		}

		return mPluginResult;
	}

}
