/*
 * Stand-in for the Baidu Kirin update SDK's CheckUpdateListener: receives the answer of
 * StatUpdateAgent.checkUpdate.
 */
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public interface CheckUpdateListener {
	/** map holds updatetype, note, time, appurl, appname, version, buildid and attach when a newer version is found. */
	void checkUpdateResponse(KirinCheckState state, HashMap<String, String> map);
}
