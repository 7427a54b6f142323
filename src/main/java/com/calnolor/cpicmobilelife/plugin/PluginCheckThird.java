/*
 * Answers the "checkThird" action: the first string in the argument array goes to
 * Utils.checkToolExist, and the boolean comes back under the key "result" in a JSON object with
 * status OK. isSynch marks only this action as synchronous and leaves other actions to the base
 * Plugin.
 */
package com.calnolor.cpicmobilelife.plugin;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult.Status;
import com.calnolor.cpicmobilelife.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCheckThird extends Plugin {

	private static final String ACTION_CHECK_THIRD = "checkThird";
	private MyLogger logger = MyLogger.getLogger();

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		logger.d("[ Plugin ] ...checkThird call action = " + action);
		logger.d("[ Plugin ] ...checkThird call callbackId = " + callbackId);

		PluginResult r = null;
		Status status = Status.OK;
		String result = "";

		try {
			// Any other action still returns status OK with an empty string, not an error.
			if (action.equals(ACTION_CHECK_THIRD)) {
				JSONObject jsonResult = new JSONObject();
				logger.i("data : " + data.toString());
				// data.getString(0) throws JSONException when the array has no element at index 0;
				// the catch turns that into a JSON_EXCEPTION result.
				boolean isExist = Utils.checkToolExist(data.getString(0));
				jsonResult.put("result", isExist);
				r = new PluginResult(status, jsonResult);
			} else {
				r = new PluginResult(status, result);
			}
		} catch (JSONException e) {
			r = new PluginResult(Status.JSON_EXCEPTION);
		}
		return r;
	}

	@Override
	public boolean isSynch(String action) {
		if (ACTION_CHECK_THIRD.equals(action)) {
			return true;
		}
		return super.isSynch(action);
	}
}
