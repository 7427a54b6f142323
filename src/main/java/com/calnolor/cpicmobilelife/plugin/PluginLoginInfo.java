/*
 * Answers the web layer's getLogin action with a JSON object of user name, password, province,
 * city, msisdn and uuid, read from static Contants fields at call time. The callback is kept open.
 * Any other action gets NO_RESULT, and any exception while building the object yields
 * JSON_EXCEPTION.
 */
package com.calnolor.cpicmobilelife.plugin;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;
import com.calnolor.cpicmobilelife.utils.Contants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录信息获取
 */
public class PluginLoginInfo extends Plugin {

	private static final String GET_LOGIN_TYPE = "getLogin";
	
	private MyLogger logger = MyLogger.getLogger();

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		logger.d("[ Plugin ] ...getLogin call action = " + action);
		logger.d("[ Plugin ] ...getLogin call callbackId = " + callbackId);
		try {
			// The action must match "getLogin" exactly, case included; the data argument is never
			// read.
			if (GET_LOGIN_TYPE.equals(action)) {
				JSONObject jsonObj = new JSONObject();
				String username = Contants.reqUrlArgsUserName;
				logger.i("name:"+username);
				String password = Contants.reqUrlArgsPassword;
				jsonObj.put("userName", username);
				jsonObj.put("password", password);
				jsonObj.put("province", Contants.reqUrlArgsProvince);
				jsonObj.put("city", Contants.reqUrlArgsCity);
				jsonObj.put("msisdn", Contants.reqUrlArgsMsisdn);
				jsonObj.put("uuid", Contants.UUID);
				result = new PluginResult(PluginResult.Status.OK, jsonObj);
				logger.i("getLogin return");
				// Keeping the callback lets the same JavaScript callback receive later results.
				result.setKeepCallback(true);
			} else {
				logger.d("[ Plugin ] ...getLogin call no result");
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			}
		}catch (Exception e) {
			logger.d("[ Plugin ] ...getLogin call Exception");
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		} 

		return result;
	}
}
