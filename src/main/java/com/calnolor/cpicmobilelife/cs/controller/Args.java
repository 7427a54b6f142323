/*
 * Defines string keys for stored settings and default values for some of them, shared by any class
 * that implements or references this interface.
 */
package com.calnolor.cpicmobilelife.cs.controller;

public interface Args {
	public static final String KEY_BRIGHT_LEVEL = "bright_level";
	public static final String KEY_IMSI_CODE = "imsi_code";
	public static final String KEY_SMS_ID = "sms_id";
	public static final String KEY_VERSION_CODE = "ver_code";
	public static final String KEY_USER_ID = "user_id";

	/**
	 * Default brightness of 127 for the bright_level key.
	 */
	public static final int DEFAULT_VALUE_BRIGHT = 127;
	public static final String DEFAULT_VALUE_IMSI = "";
	public static final String DEFAULT_VALUE_VERSION = "1.0.0";
	public static final String DEFAULT_VALUE_UUID = "uuid_null";
	public static final String DEFAULT_VALUE_SMSID = "smsid_null";
}
