/*
 * Shows a version prompt with the app name as title and the release note as message. Either button
 * ends in postChoice, which builds a JSON object with appname, appurl and choice ("update" or
 * "ignore") and passes it to the listener given at construction. The update button first tries to
 * open appUrl in any activity that handles ACTION_VIEW. doUpdate builds and shows the dialog at
 * once, so cxt must be able to host a dialog.
 */
package com.calnolor.cpicmobilelife.baidutongji;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.kirin.PostChoiceListener;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度更新提示：显示新版本说明，用户选择更新（打开下载地址）或忽略，选择结果交给 PostChoiceListener。
 */
public class UpdateDialog {
	private static final MyLogger logger = MyLogger.getLogger();
	private Context cxt;
	private String appName;
	private PostChoiceListener listener;

	public UpdateDialog(Context cxt, String appName, PostChoiceListener listener) {
		this.cxt = cxt;
		this.appName = appName;
		this.listener = listener;
	}

	public void doUpdate(final String appUrl, String note) {
		new AlertDialog.Builder(cxt).setTitle(appName).setMessage(note)
				.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// When no app can open the URL the error is only logged, and the
							// "update" choice is still reported.
							cxt.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
						} catch (ActivityNotFoundException e) {
							logger.e(e);
						}
						postChoice("update", appUrl);
					}
				}).setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postChoice("ignore", appUrl);
					}
				}).show();
	}

	private void postChoice(String choice, String appUrl) {
		JSONObject obj = new JSONObject();
		// A failing put is logged and the partly filled object is still sent, so the listener
		// hears once for every click.
		try {
			obj.put("appname", appName);
			obj.put("appurl", appUrl);
			obj.put("choice", choice);
		} catch (JSONException e) {
			logger.e(e);
		}
		listener.PostUpdateChoiceResponse(obj);
	}
}
