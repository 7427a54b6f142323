package com.calnolor.cpicmobilelife.droidpluginapi;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * 说明：插件的接口
 * 
 */
public interface IPlugin {
	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	public abstract PluginResult execute(String action, JSONArray args,
			String callbackId);

	/**
	 * Identifies if action to be executed returns a value and should be run
	 * synchronously.
	 * 
	 * @param action
	 *            The action to execute
	 * @return T=returns value
	 */
	public boolean isSynch(String action);

	/**
	 * Lifecycle hooks paired with onPause; every plugin must implement both, even one that ignores
	 * the multitasking flag.
	 */
	public void onResume(boolean multitasking);

	public void onPause(boolean multitasking);

	/**
	 * Context and view are set by separate calls, so a plugin should not assume either is present
	 * until both setters have run.
	 */
	public void setContext(PhonegapActivity ctx);

	public void setView(WebView webView);

	/**
	 * Called when the activity receives a new intent
	 **/
	public void onNewIntent(Intent intent);

	/**
	 * Called when a plugin is the target in an intent.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent);

	/**
	 * Called from WebView's shouldOverrideUrlLoading Return true to prevent the
	 * URL from loading.
	 */
	public boolean onOverrideUrlLoading(String url);

	/**
	 * Called when the activity will end.
	 */
	public void onDestroy();

}
