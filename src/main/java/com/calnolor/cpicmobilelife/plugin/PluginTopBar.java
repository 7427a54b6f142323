/*
 * Routes two page actions to the shared handler. topbar forwards its data array as an HTML-info
 * message, and showlogin asks for the login dialog only while GlobalSetting.isLogin is false.
 * Every call, matched or not, returns NO_RESULT with the callback kept open.
 */
package com.calnolor.cpicmobilelife.plugin;

import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;

import org.json.JSONArray;

/**
 * 头部工具栏插件
 */
public class PluginTopBar extends Plugin {
	
	private static final String ACTION_GET_TITLE = "topbar";
	private static final String ACTION_SHOW_LOGIN = "showlogin";
	
	private MyLogger logger = MyLogger.getLogger();
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		logger.d(" [ Plugin call ] ... action = " + action);
		logger.d(" [ Plugin call ] ... callbackId = " + callbackId);
		
		// topbar with null or [] data sends nothing; obtainMessage(what, obj) sets both fields in
		// one call.
		if(ACTION_GET_TITLE.equals(action) && data != null && data.length() > 0){
			PluginJavascriptCallBack.getInstance().getHandler().sendMessage(PluginJavascriptCallBack.getInstance().getHandler().obtainMessage(PluginJavascriptCallBack.MSG_TYPE_HTML_INFO, data));
		}else if(ACTION_SHOW_LOGIN.equals(action) && !GlobalSetting.isLogin){
			PluginJavascriptCallBack.getInstance().getHandler().sendEmptyMessage(PluginJavascriptCallBack.MSG_TYPE_SHOW_LOGINDIALOG);
		}
		
		// Returned even when no message was sent, so the caller never gets an immediate result
		// from this plugin.
		PluginResult progressResult = new PluginResult(Status.NO_RESULT);
		progressResult.setKeepCallback(true);
		return progressResult;
	}

}
