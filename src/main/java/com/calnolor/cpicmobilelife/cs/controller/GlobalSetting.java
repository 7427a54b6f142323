/*
 * Holds process-wide settings: request type codes that JsonUitl.parseJSON switches on, and mutable
 * static flags for login, exit, advert display, network type and user agent.
 */
package com.calnolor.cpicmobilelife.cs.controller;

public class GlobalSetting {
    /**
     * Codes 1000 to 1006 each select one parser in JsonUitl.parseJSON; any other value leaves the
     * result map unchanged.
     */
    public static final int JSON_TYPE_CHECK_VERSION = 1000;
    public static final int JSON_LOGIN = 1003;
    public static final int JSON_LOGOUT = 1004;
    public static final int JSON_REGISTER = 1002;
    public static final int JSON_DYNCODE = 1001;
    public static final int JSON_ADVERT = 1005;
    public static final int JSON_CELEBRATE = 1006;

    /**
     * Mutable statics are shared by every caller without synchronization.
     */
    public static Boolean IS_EXITING = false;

    public static final int updateCacheTimes = 43200000;
    public static boolean isLogin = false;
    public static boolean IS_SHOW_ADV = true;

    public static final int NET = 0;
    public static final int WIFI = 1;
    /**
     * Starts as NET (0); WIFI is 1.
     */
    public static int CURRENTNETTYPE = NET;
    public static String systemUAType = "";
    public static String userAgent = null;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
