/*
 * Parses server JSON responses into a caller-supplied map: parseJSON picks one private parser by
 * request type code, and each parser copies chosen fields into the map, building Cache, UserInfo
 * and CarInfo objects where needed. Bytes are decoded with the platform default charset. A
 * JSONException from any parser clears the map, so callers see either the parsed fields or an
 * empty map, never a partial one.
 */
package com.calnolor.cpicmobilelife.cs.controller;

import com.calnolor.cpicmobilelife.cs.model.Cache;
import com.calnolor.cpicmobilelife.cs.model.CarInfo;
import com.calnolor.cpicmobilelife.cs.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUitl {
    private static final MyLogger logger = MyLogger.getLogger();

    /**
     * data must be non-null because its length is read first; an empty array or a null map returns
     * at once and leaves the map as it was.
     */
    public static void parseJSON(byte[] data, int taskType,
	    HashMap<String, Object> returnData) {
	if (returnData == null || data.length == 0) {
	    return;
	}
	try {
	    switch (taskType) {
	    case GlobalSetting.JSON_TYPE_CHECK_VERSION: {
		parseUpdateList(data, returnData);
		break;
	    }
	    case GlobalSetting.JSON_DYNCODE: {
		parseDYNCode(data, returnData);
		break;
	    }
	    case GlobalSetting.JSON_REGISTER: {
		parseRegister(data, returnData);
		break;
	    }
	    case GlobalSetting.JSON_LOGIN: {
		parseLogin(data, returnData);
		break;
	    }
	    case GlobalSetting.JSON_LOGOUT: {
		parseLogout(data, returnData);
		break;
	    }

	    case GlobalSetting.JSON_ADVERT: {
		parseAdvert(data, returnData);
		break;
	    }
	    case GlobalSetting.JSON_CELEBRATE: {
		// Falls through into default, which only breaks, so the result equals a plain break.
		parseCelebrate(data, returnData);
	    }
	    default:
		break;
	    }
	} catch (JSONException e) {
	    logger.e("parseJSON ERROR:" + e.getMessage());
	    if (returnData != null) {
		returnData.clear();
	    }
	}
    }

    private static void parseUpdateList(byte[] data,
	    HashMap<String, Object> dataMap) throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));
	// Passes when the text of result is a suffix of "true", which includes the boolean true;
	// otherwise the map stays empty.
	if (("true".endsWith(jsObj.get("result").toString()))) {
	    dataMap.put("result", jsObj.get("result"));
	    dataMap.put("message", jsObj.get("message"));
	    dataMap.put("clientUrl", jsObj.get("clientUrl"));
	    dataMap.put("updateType", jsObj.get("updateType"));
	    dataMap.put("clientVersion", jsObj.get("clientVersion"));

	    JSONArray sourceFileInfo = jsObj.getJSONArray("sourceFileInfo");
	    ArrayList<Cache> caches = new ArrayList<Cache>();
	    // Each sourceFileInfo entry becomes one Cache; a missing lastModifyTime,
	    // lastModifyDateTime or sourceFileURL throws and the whole map is cleared by parseJSON.
	    for (int i = 0; i < sourceFileInfo.length(); i++) {
		JSONObject object = (JSONObject) sourceFileInfo.get(i);
		Cache cache = new Cache();
		cache.lastmodify = object.getLong("lastModifyTime");
		cache.date = object.getString("lastModifyDateTime");
		cache.url = object.getString("sourceFileURL");
		caches.add(cache);
	    }
	    dataMap.put("cache", caches);

	} else {
	    return;
	}
    }

    private static void parseDYNCode(byte[] data,
	    HashMap<String, Object> dataMap) throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));
	dataMap.put("result", jsObj.get("result"));
	dataMap.put("message", jsObj.get("message"));
    }

    private static void parseRegister(byte[] data,
	    HashMap<String, Object> dataMap) throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));

	// JSONObject.get throws on a missing key, so result must exist; getBoolean accepts a boolean
	// or the strings "true" and "false".
	if (jsObj.get("result") != null) {
	    if (jsObj.getBoolean("result") == true) {
		dataMap.put("canAccessToms", jsObj.get("canAccessToms"));
		dataMap.put("autoLogin", jsObj.get("autoLogin"));
		dataMap.put("encriptPassword", jsObj.get("encriptPassword"));
		dataMap.put("result", jsObj.get("result"));
		dataMap.put("message", jsObj.get("message"));
	    } else {
		// On failure the three keys are still present, mapped to null, so containsKey is true but
		// the values are null.
		dataMap.put("canAccessToms", null);
		dataMap.put("autoLogin", null);
		dataMap.put("encriptPassword", null);
		dataMap.put("result", jsObj.get("result"));
		dataMap.put("message", jsObj.get("message"));
	    }
	}
    }

    private static void parseLogin(byte[] data, HashMap<String, Object> dataMap)
	    throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));
	// The user block is built only when userInfo exists and is not JSON null; every field read
	// inside is required and throws if absent.
	if (!jsObj.isNull("userInfo")) {
	    JSONObject object = (JSONObject) jsObj.get("userInfo");
	    UserInfo userInfo = new UserInfo();
	    userInfo.birthDate = object.getString("birthDate");
	    userInfo.gender = object.getString("gender");
	    userInfo.userName = object.getString("userName");
	    userInfo.machineCode = object.getString("machineCode");
	    userInfo.province = object.getString("province");
	    userInfo.email = object.getString("email");
	    userInfo.rigistDate = object.getString("rigistDate");
	    userInfo.idTypeName = object.getString("idTypeName");
	    userInfo.id = object.getString("id");
	    userInfo.city = object.getString("city");
	    userInfo.password = object.getString("password");
	    userInfo.userRealName = object.getString("userRealName");
	    userInfo.msisdn = object.getString("msisdn");
	    userInfo.status = object.getInt("status");
	    userInfo.idCard = object.getString("idCard");
	    userInfo.idType = object.getString("idType");

	    // encriptPassword and canAccessToms are read from the top level, not from userInfo; a JSON
	    // null password becomes Java null, while canAccessToms must be present here.
	    userInfo.encriptPassword = JSONObject.NULL.equals(jsObj.get("encriptPassword")) ? null
		    : jsObj.getString("encriptPassword");
	    userInfo.AccessToms = jsObj.getBoolean("canAccessToms");

	    if (!object.isNull("carInfos")) {
		JSONArray objects = object.getJSONArray("carInfos");
		if (objects != null) {
		    for (int i = 0; i < objects.length(); i++) {
			JSONObject carObject = objects.getJSONObject(i);
			CarInfo carInfo = new CarInfo();
			carInfo.loadCapacity = carObject.getString("loadCapacity");
			carInfo.ctpPolicyNoEndDate = carObject
				.getString("ctpPolicyNoEndDate");
			carInfo.userName = carObject.getString("userName");
			carInfo.vin = carObject.getString("vin");
			carInfo.businessPolicyNoEndDate = carObject
				.getString("businessPolicyNoEndDate");
			carInfo.vehicleColor = carObject
				.getString("vehicleColor");
			carInfo.businessPolicyNoStartDate = carObject
				.getString("businessPolicyNoStartDate");

			carInfo.branchCompanyCode = carObject
				.getString("branchCompanyCode");
			carInfo.vehiclePrice = carObject
				.getString("vehiclePrice");
			carInfo.licenceNumber = carObject
				.getString("licenceNumber");
			carInfo.carType = carObject
				.getString("carType");
			// getString turns a JSON null into the text "null", so a null id is stored as 0; any
			// other id must parse as an int.
			if (carObject.getString("id") == null
				|| "null".equals(carObject.getString("id"))) {
			    carInfo.id = 0;
			} else {
			    carInfo.id = carObject.getInt("id");
			}
			carInfo.engineNumber = carObject
				.getString("engineNumber");
			carInfo.passengerCapacity = carObject
				.getString("passengerCapacity");
			carInfo.ctpPolicyNoStartDate = carObject
				.getString("ctpPolicyNoStartDate");
			carInfo.usageType = carObject
				.getString("usageType");
			carInfo.registerDate = carObject
				.getString("registerDate");
			carInfo.businessPolicyNo = carObject
				.getString("businessPolicyNo");

			userInfo.carInfos.add(carInfo);
		    }
		}
	    }

	    dataMap.put("userInfo", userInfo);
	}
	// These top-level keys are optional: each is copied only when present and not JSON null.
	if (!jsObj.isNull("canAccessToms")) {
	    dataMap.put("canAccessToms", jsObj.get("canAccessToms"));
	}
	if (!jsObj.isNull("result")) {
	    dataMap.put("result", jsObj.get("result"));
	}
	if (!jsObj.isNull("message")) {
	    dataMap.put("message", jsObj.get("message"));
	}
	if (!jsObj.isNull("pushMessageCount")) {
	    dataMap.put("pushMessageCount", jsObj.get("pushMessageCount"));

	}
    }

    private static void parseLogout(byte[] data, HashMap<String, Object> dataMap)
	    throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));
	dataMap.put("result", jsObj.get("result"));
    }

    private static void parseAdvert(byte[] data, HashMap<String, Object> dataMap)
	    throws JSONException {
	JSONObject jsObj = new JSONObject(new String(data));
	// The check ignores case, so "TRUE" also passes; the advInfo fields are flattened into the map
	// under their own names.
	if ("true".equalsIgnoreCase(jsObj.get("result").toString())) {
	    JSONObject advInfo = (JSONObject) jsObj.get("advInfo");
	    dataMap.put("advTitle", advInfo.get("advTitle"));
	    dataMap.put("editTime", advInfo.get("editTime"));
	    dataMap.put("displayState", advInfo.get("displayState"));
	    dataMap.put("branchId", advInfo.get("branchId"));
	    dataMap.put("advContent", advInfo.get("advContent"));
	    dataMap.put("createTime", advInfo.get("createTime"));
	    dataMap.put("id", advInfo.get("id"));
	}
    }

    private static void parseCelebrate(byte[] data, HashMap<String, Object> dataMap)
    	    throws JSONException{
	JSONObject jsObj = new JSONObject(new String(data));
	String result = jsObj.get("result").toString();
	logger.e("json result : "+result);
	// Unlike the other parsers, result is stored as its text, not as the original JSON value; the
	// celbrationdate field is stored under the key "time".
	if("true".equalsIgnoreCase(result)){
	    dataMap.put("result", result);
	    JSONObject celebrationInfo = (JSONObject) jsObj.get("celebrationInfo");
	    dataMap.put("time", celebrationInfo.getString("celbrationdate"));
	    dataMap.put("ecpicUrl", celebrationInfo.getString("ecpicUrl"));
	    dataMap.put("registUrl", celebrationInfo.getString("registUrl"));
	}
    }
}
