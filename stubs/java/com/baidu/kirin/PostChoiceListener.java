/*
 * Stand-in for the Baidu Kirin update SDK's PostChoiceListener: told which choice the user made
 * in the update dialog.
 */
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	void PostUpdateChoiceResponse(JSONObject choice);
}
