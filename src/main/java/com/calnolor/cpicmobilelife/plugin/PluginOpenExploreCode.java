/*
 * Forwards the openExploreCode action's argument array to the shared PluginJavascriptCallBack
 * handler and answers OK at once, before the handler has processed it; other actions get OK with
 * an empty string.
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
 * 探索码插件
 */
public class PluginOpenExploreCode extends Plugin {


	private MyLogger logger = MyLogger.getLogger();
	public static String OPENEXPLORECODE ="openExploreCode";

	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		PluginResult mPluginResult = null;

		if (OPENEXPLORECODE.equals(action)) {
			Handler _handler = PluginJavascriptCallBack.getInstance()
					.getHandler();
			// obtainMessage takes a pooled Message bound to this handler; sendMessage queues it
			// for the handler's thread, so the work runs after execute returns.
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_EXPLORE;
			msg.obj = args;
			_handler.sendMessage(msg);
			mPluginResult = new PluginResult(Status.OK);

		} else {
			mPluginResult = new PluginResult(Status.OK, "");
		}

		return mPluginResult;
	}

}
