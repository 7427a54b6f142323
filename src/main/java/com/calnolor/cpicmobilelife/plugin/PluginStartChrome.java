/*
 * Handles openStartChrome by posting a message to the shared PluginJavascriptCallBack handler and
 * returning OK immediately; other actions return OK with an empty string.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;

import org.json.JSONArray;

/**
 * 跳转插件
 */
public class PluginStartChrome extends Plugin {
	private static final String OPENSTARTCHROME = "openStartChrome";

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult mPluginResult = null;

		if (OPENSTARTCHROME.equals(action)) {
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			Message msg = _handler.obtainMessage();
			// Code 14 selects this action on the shared handler, with the URL (args[0]) as obj.
			msg.what = PluginJavascriptCallBack.MSG_TYPE_STARTCHROME;
			// Unlike the sibling plugins, obj is a single String rather than the array; optString
			// gives null when the array has no element 0, so [] sends null.
			msg.obj = args.optString(0, null);
			_handler.sendMessage(msg);
			mPluginResult = new PluginResult(Status.OK);
		} else {
			mPluginResult = new PluginResult(Status.OK, "");
		}

		return mPluginResult;
	}

}
