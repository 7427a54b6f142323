/*
 * Opens a date picker for the page and sends the chosen date back through a stored callback id.
 * execute records callbackId, appends dtHandler to the arguments and passes them to
 * PluginJavascriptCallBack.sendMessageToDataPicker, returning NO_RESULT with the callback kept.
 * When dtHandler later gets MSG_DATE_PICKER_SELECTED_RESPONSE with a JSONObject, it delivers that
 * object as an OK result through success.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;
import com.calnolor.cpicmobilelife.ui.view.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDatePicker extends Plugin {

	private static final String ACTION_SHOW_DTPICKER = "showdtpicker";
	private MyLogger logger = MyLogger.getLogger();
	/**
	 * Holds only the latest caller's id: a second showdtpicker call before a reply replaces it, so
	 * the reply goes to the newer callback.
	 */
	private String callbackID = null;
	
	Handler dtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages arriving before any execute call are dropped, because callbackID is still
			// null.
			if (msg != null && msg.obj != null && callbackID != null) {
				PluginResult r;

				switch (msg.what) {
				// Date picker result
				case DatePickerDialog.MSG_DATE_PICKER_SELECTED_RESPONSE:
					logger.d("callback");
					logger.d("callbackID : " + callbackID);
					logger.d("msg.obj " + ((JSONObject) msg.obj).toString());
					JSONObject obj = (JSONObject) msg.obj;
					logger.d("obj : " + obj.toString());

					r = new PluginResult(Status.OK, obj);
					// The callback is kept open so later selections can still reach the same id.
					r.setKeepCallback(true);
					success(r, callbackID);
					break;

				default:
					break;
				}
			}
		}
	};
	
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		logger.d(" [ Plugin call ] ... action = " + action);
		logger.d(" [ Plugin call ] ... callbackId = " + callbackId);
		PluginResult r = null;
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";
		
		if (ACTION_SHOW_DTPICKER.equals(action) && data != null && data.length() > 0) {

			try {
				
				callbackID = callbackId;
				// The handler becomes the last array element, after the page's own arguments.
				data.put(data.length(), dtHandler);
				logger.d("data : " + data);
				PluginJavascriptCallBack.getInstance().sendMessageToDataPicker(data);
				r = new PluginResult(PluginResult.Status.NO_RESULT);
				r.setKeepCallback(true);
				logger.d("return PluginResult");
			} catch (JSONException e) {
				logger.e(e.getMessage());
				r = new PluginResult(Status.JSON_EXCEPTION);
			}
		} else {
			r = new PluginResult(status, result);
		}

		return r;
	}

}
