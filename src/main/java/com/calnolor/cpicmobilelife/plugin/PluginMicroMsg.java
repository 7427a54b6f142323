/*
 * Bridges two JavaScript plugin actions to native handling: each matched action posts a Message
 * carrying the raw argument array to the shared PluginJavascriptCallBack handler. The call then
 * returns NO_RESULT with the callback kept open, so a result can be delivered later.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;

import org.json.JSONArray;

public class PluginMicroMsg extends Plugin {
	private static final String ACTION_MICRO_MSG_OPEN = "openwx";
	private static final String ACTION_MICRO_MSG_ATTENTION = "attewx";
	private MyLogger logger = MyLogger.getLogger();
	/**
	 * Public and static, and overwritten by every execute call, so it holds only the most recent
	 * caller's callback id.
	 */
	public static String mCallbackId = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult mPluginResult = null;
		logger.e("======args===========" + args.length());
		logger.e("========action=============" + action);
		logger.e("========callbackId=======" + callbackId);
		mCallbackId = callbackId;
		
		 if (ACTION_MICRO_MSG_OPEN.equals(action)) {
			 Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			 Message msg = _handler.obtainMessage();
			 msg.what = PluginJavascriptCallBack.MSG_TYPE_MICRO_MSG_OPEN;
			 msg.obj = args;
			 _handler.sendMessage(msg);
			 mPluginResult = new PluginResult(Status.NO_RESULT);
			 mPluginResult.setKeepCallback(true);
		 }else {
			// attewx needs a non-empty array; "attewx" with [] skips the handler and gets OK with
			// an empty string, just like an unknown action.
			if(ACTION_MICRO_MSG_ATTENTION.equals(action) && args != null && args.length() > 0){
			    logger.i("======args===========" + args);
				Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
				Message msg = _handler.obtainMessage();
				msg.what = PluginJavascriptCallBack.MSG_TYPE_MICRO_MSG_ATTENTION;
				msg.obj = args;
				_handler.sendMessage(msg);
				mPluginResult = new PluginResult(Status.NO_RESULT);
				mPluginResult.setKeepCallback(true);
			} else {
				mPluginResult = new PluginResult(Status.OK, "");
			}
		 }
		return mPluginResult;
	}
}
