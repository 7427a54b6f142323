/*
 * Base class for plugins the page can call. MainActivity creates each plugin by reflection and
 * calls setContext and setView before any execute, so ctx and webView are set by the time an
 * action runs. The lifecycle hooks do nothing by default and onOverrideUrlLoading returns false,
 * so a subclass overrides only what it needs. success and error turn a PluginResult into a
 * DroidPlugin callback statement and send it through ctx, for plugins that answer after execute
 * has returned.
 */
package com.calnolor.cpicmobilelife.droidpluginapi;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * 说明：插件的基类，子类只需实现execute
 * 
 */
public abstract class Plugin implements IPlugin {

	public WebView webView;
	public PhonegapActivity ctx;

	public abstract PluginResult execute(String action, JSONArray args,
			String callbackId);

	/** Actions run off the UI thread unless a plugin says otherwise. */
	public boolean isSynch(String action) {
		// Returning true makes MainActivity run execute on the bridge's calling thread and return
		// its JSON straight to the page.
		return false;
	}

	public void setContext(PhonegapActivity ctx) {
		this.ctx = ctx;
	}

	public void setView(WebView webView) {
		this.webView = webView;
	}

	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onOverrideUrlLoading(String url) {
		// When any plugin returns true, MainActivity stops the WebView from loading url and asks
		// no further plugins.
		return false;
	}

	/** Sends the result to the page's success callback of callbackId. */
	public void success(PluginResult pluginResult, String callbackId) {
		// ctx is null until setContext runs, so this call needs the plugin to be registered first.
		this.ctx.sendJavascript(pluginResult.toSuccessCallbackString(callbackId));
	}

	/** Sends the result to the page's error callback of callbackId. */
	public void error(PluginResult pluginResult, String callbackId) {
		this.ctx.sendJavascript(pluginResult.toErrorCallbackString(callbackId));
	}
}
