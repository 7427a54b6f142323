/*
 * Handles the "pay" action: when the first argument is "ali" and the second is a non-empty string,
 * that string goes to the handler from PluginJavascriptCallBack as a MSG_TYPE_ALI_PAY message. It
 * then returns NO_RESULT with the callback kept open. Every other case, including a JSONException,
 * falls through to an OK result with an empty string.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginDefray extends Plugin {
	
	private static final String ACTION_DEFRAY_PAY = "pay";
	private static final String PAY_VENDER_ALI = "ali";
	
	private final MyLogger logger  = MyLogger.getLogger();

	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		logger.d("[ Plugin ] ...Defray call action = " + action);
		logger.d("[ Plugin ] ...Defray call callbackId = " + callbackId);
		logger.d("[ Plugin ] ...Defray call args = " + data);

		PluginResult mPluginResult = null;
		
		if (ACTION_DEFRAY_PAY.equals(action) && data.length() > 0) {
			
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();

			try {
				String vender = data.getString(0);
				// getString(1) throws JSONException when only one argument is given; the catch
				// logs it and the method returns the plain OK result.
				if (PAY_VENDER_ALI.equals(vender) && data.getString(1).length() > 0) {
					
					// Hand the payment order string to the main handler
					Message msg = _handler.obtainMessage();
					msg.what = PluginJavascriptCallBack.MSG_TYPE_ALI_PAY;
					msg.obj = data.getString(1);
							
					_handler.sendMessage(msg);
					
					mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
					mPluginResult.setKeepCallback(true);
					return mPluginResult;
				}
			} catch (JSONException e) {
				logger.e(e);
			}
		}
		
		mPluginResult  = new PluginResult(PluginResult.Status.OK, "");
		
		return mPluginResult;
	}

	

}
