/*
 * Answers "getVersion" by writing the client version into a web page element rather than returning
 * it in the result. execute builds a JSON object with the element id from the first argument and
 * "V" plus Utils.getClientVersion(), then posts it to mHandler. The handler then loads a
 * javascript: URL in webView that sets that element's innerHTML. The result execute returns
 * carries only status OK, with the callback kept open.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;
import com.calnolor.cpicmobilelife.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginClientVersion extends Plugin {

	private static final String ACTION_CLIENT_VERSION = "getVersion";
	private MyLogger logger = MyLogger.getLogger();

	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * plugin, and loadUrl runs on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObj;
			if (msg != null && msg.obj != null) {
				jsonObj = (JSONObject) msg.obj;
				try {
					logger.d("1111 innerHTML start");
					// Writes the version text into the page element with the requested id
					webView.loadUrl("javascript:document.getElementById("
							+ JSONObject.quote(jsonObj.getString("id")) + ").innerHTML = "
							+ JSONObject.quote(jsonObj.getString("version")));
				} catch (JSONException e) {
					logger.e(e);
				}
				
			}
		}
	};

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		logger.d("[ Plugin ] ...clientVersion call action = " + action);
		logger.d("[ Plugin ] ...clientVersion call callbackId = " + callbackId);

		PluginResult r = null;
		try {

			if (ACTION_CLIENT_VERSION.equals(action) && data != null
					&& data.length() > 0) {

				JSONObject obj = new JSONObject();

				// Example: args ["ver"] with a version string of 2.1 give
				// {"id":"ver","version":"V2.1"}.
				obj.put("id", data.get(0));
				obj.put("version", "V" + Utils.getClientVersion());
				
				r = new PluginResult(Status.OK);
				logger.i("getVersion return " + obj.toString());
				// obtainMessage(0, obj) sets what to 0; handleMessage ignores what and only
				// requires obj to be non-null.
				mHandler.sendMessage(mHandler.obtainMessage(0, obj));
				r.setKeepCallback(true);
			} else {
				logger.d("[ Plugin ] ...getVersion call no result");
				r = new PluginResult(Status.NO_RESULT);
			}
		} catch (Exception e) {
			logger.d("[ Plugin ] ...getVersion call Exception");
			r = new PluginResult(Status.JSON_EXCEPTION);
		}

		return r;
	}

	
}
