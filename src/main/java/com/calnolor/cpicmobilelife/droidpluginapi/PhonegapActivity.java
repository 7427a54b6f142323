package com.calnolor.cpicmobilelife.droidpluginapi;

import android.app.Activity;
import android.content.Intent;

/**
 * 说明：插件的java抽象类
 * 
 */
public abstract class PhonegapActivity extends Activity {

	/**
	 * 添加插件服务
	 * 
	 * @param serviceType
	 * @param className
	 */
	public abstract void addService(String serviceType, String className);

	public abstract void loadUrl(String url);

	/**
	 * Send JavaScript statement back to JavaScript. (This is a convenience
	 * method)
	 * 
	 * @param statement
	 */
	public abstract void sendJavascript(String statement);

	/**
	 * Starts an activity whose result is meant for the given plugin, delivered through its
	 * onActivityResult.
	 */
	public abstract void startActivityForResult(IPlugin command, Intent intent,
			int requestCode);

	public abstract void setActivityResultCallback(IPlugin plugin);

}
