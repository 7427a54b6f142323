/*
 * Keeps user and app settings in one private SharedPreferences file named after the package,
 * reached through a lazily created shared instance. Each store method opens an editor, writes one
 * key and commits it; each get method reads the same key back with a fixed default when it is
 * absent. Keys come partly from Args constants and partly from string literals inside the methods,
 * so a store and its get must use the same key for a value to be found.
 */
package com.calnolor.cpicmobilelife.cs.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	private static MyPreference prefer = null;
	
	private Context app;
	
	private SharedPreferences settings;
	
	private MyPreference(Context context) {
		this.app = context;
		// packName is assigned here after its field initializer at the bottom of the class has
		// already run, so the preference file takes the real package name rather than the empty
		// string.
		packName = app.getPackageName();
		settings = this.app.getSharedPreferences(packName,Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Only the first context is kept; later calls return the same instance whatever context they
	 * pass.
	 */
	public static MyPreference getInstance(Context context){
		if(prefer == null){
			prefer = new MyPreference(context);
		}
		return prefer;
	}
	
	public void storeLoginUserId(String userId){
		// Null or empty ids are ignored, leaving the previously stored id or the default in place.
		if(userId == null || "".equals(userId)){
			return ;
		}
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(Args.KEY_USER_ID, userId);
		// commit writes synchronously and returns whether it succeeded; that result is discarded
		// in every store method.
		edit.commit();
	}
	
	public String getLoginUserId(){
		return settings.getString(Args.KEY_USER_ID, Args.DEFAULT_VALUE_UUID);
	}
	
	public void storeLoginSMS(int isSMS){
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(Args.KEY_SMS_ID, isSMS);
		edit.commit();
	}
	
	public int getLoginSMS(){
		return settings.getInt(Args.KEY_SMS_ID, 0);
	}
	
	public void storeVersion(String VersionCode){
		if(VersionCode == null || "".equals(VersionCode)){
			return ;
		}
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(Args.KEY_VERSION_CODE, VersionCode);
		edit.commit();
	}
	
	public String getVersion(){
		return settings.getString(Args.KEY_VERSION_CODE, Args.DEFAULT_VALUE_VERSION);
	}
	
	public void storeBrightness(int brightness){
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(Args.KEY_BRIGHT_LEVEL, brightness);
		edit.commit();
	}
	
	public int getBrightness(){
		return settings.getInt(Args.KEY_BRIGHT_LEVEL, Args.DEFAULT_VALUE_BRIGHT);
	}
	
	public void storeIMSI(String imsi){
		if(imsi == null || "".equals(imsi)){
			return ;
		}
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(Args.KEY_IMSI_CODE, imsi);
		edit.commit();
	}
	
	public String getIMSI(){
		return settings.getString(Args.KEY_IMSI_CODE, Args.DEFAULT_VALUE_IMSI);
	}
	
	/**
	 * The key comes from the caller, so any flag name works; a key never stored reads back as
	 * false.
	 */
	public void storeSetting(String key,boolean isTip){
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, isTip);
		edit.commit();
	}
	
	public boolean getSetting(String key){
		return settings.getBoolean(key, false);
	}
	
	public void storeFirstLogin(boolean isFirst){
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("firstLogin", isFirst);
		edit.commit();
	}
	
	public boolean getFirstLogin(){
		// Defaults to true, so a fresh install counts as a first login until
		// storeFirstLogin(false) is called.
		return settings.getBoolean("firstLogin", true);
	}
	
	public void storeUserName(String name){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("username", name);
		edit.commit();
	}
	
	public String getUserName(){
		return settings.getString("username", "");
	}
	
	public void storeLoginPwd(String pwd){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("userpwd", pwd);
		edit.commit();
	}
	
	public String getLoginPwd(){
		return settings.getString("userpwd", "");
	}
	
	public void storeForgetPwdTime(String name, long time){
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(name, time);
		edit.commit();
	}
	
	public long getForgetPwdTime(String name){
		// A name never stored reads as 180; times are kept under caller-supplied keys, so several
		// entries can exist side by side.
		return settings.getLong(name, 180);
	}
	
	public void storeCelebrateTime(String time){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("celebrateTime", time);
		edit.commit();
	}
	
	public String getCelebrateTime(){
		return settings.getString("celebrateTime","");
	}
	
	public void storeECPICUrl(String url){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("ecpicurl", url);
		edit.commit();
	}
	
	public String getECPICUrl(){
		return settings.getString("ecpicurl", "");
	}
	
	
	public void storeRegUrl(String url){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("regurl", url);
		edit.commit();
	}
	
	public String getRegUrl(){
		return settings.getString("regurl", "");
	}


	public void storePushUserId(String UserId){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("PushUserId", UserId);
		edit.commit();
	}
	
	public String getPushUserId(){
		return settings.getString("PushUserId", "");
	}

	public void storeAccessToms(Boolean AccessToms){
		SharedPreferences.Editor edit = settings.edit();
		// The Boolean is unboxed here, so a null argument throws NullPointerException; true is
		// stored as 1 and false as 0, and getAccessToms reads 0 when nothing was stored.
		if (AccessToms){
			edit.putInt("AccessToms", 1);
		}else{
			edit.putInt("AccessToms", 0);
		}
		edit.commit();
	}
	
	public int getAccessToms(){
		return settings.getInt("AccessToms", 0);
	}

	public void storeBaiduChannelUserId(String UserId){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("BaiduChannelUserId", UserId);
		edit.commit();
	}
	
	public void storeChannelId(String ChannelId){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("ChannelId", ChannelId);
		edit.commit();
	}
		
	public String getBaiduChannelUserId(){
		return settings.getString("BaiduChannelUserId", "");
	}
	
	public String getChannelId(){
		return settings.getString("ChannelId", "");
	}	
	
	/**
	 * Used only by the constructor, which overwrites this initial value.
	 */
	private String packName="";
}
