/*
 * Result of a plugin action, carried to the page as JSON text. status holds the enum ordinal, and
 * each constructor JSON-encodes message, so getJSONString can join the parts without further
 * quoting. The callback strings wrap that JSON in a DroidPlugin.callbackSuccess or callbackError
 * call with the quoted callback id. keepCallback is the only field that can change, and it is only
 * copied into the JSON.
 */
package com.calnolor.cpicmobilelife.droidpluginapi;

import org.json.JSONObject;

/**
 * 说明：插件的执行结果
 * 
 */
public class PluginResult {
	private final int status;
	private final String message;
	private boolean keepCallback = false;

	/** The ordinal is the status number the page receives. */
	public enum Status {
		/**
		 * Adding or reordering constants changes the numbers the page sees: NO_RESULT is 0, OK is
		 * 1, JSON_EXCEPTION is 8, ERROR is 9.
		 */
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION, MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	public PluginResult(Status status) {
		this.status = status.ordinal();
		// The bare JSON literal null, not a quoted string, so the page receives message: null.
		this.message = "null";
	}

	public PluginResult(Status status, String message) {
		this.status = status.ordinal();
		// quote escapes the text and wraps it in double quotes, so it drops into the JSON as a
		// string literal.
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public int getStatus() {
		return status;
	}

	/** The message as JSON text: a quoted string, an object, or null. */
	public String getMessage() {
		return message;
	}

	public boolean getKeepCallback() {
		return this.keepCallback;
	}

	public String getJSONString() {
		// Example: Status.OK with message hi gives
		// {"status":1,"message":"hi","keepCallback":false}.
		return "{\"status\":" + this.status + ",\"message\":" + this.message
				+ ",\"keepCallback\":" + this.keepCallback + "}";
	}

	public String toSuccessCallbackString(String callbackId) {
		// Example: callback id cb1 gives DroidPlugin.callbackSuccess("cb1",{...}); where {...} is
		// getJSONString.
		return "DroidPlugin.callbackSuccess(" + JSONObject.quote(callbackId)
				+ "," + this.getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "DroidPlugin.callbackError(" + JSONObject.quote(callbackId)
				+ "," + this.getJSONString() + ");";
	}
}
