/*
 * Routes taps on the main screen's list to five actions by row position: a confirm-before-calling
 * dialog, the camera or login screen, assessment, configuration and help. User state comes from
 * the Bundle passed in at construction and is read only once, so later changes to that Bundle are
 * not seen. Every screen switch starts the target Activity and then finishes the current one,
 * which requires the context to be an Activity.
 */
package com.dradatra.cpic.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.Assessment;
import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.config.Configuration;
import com.dradatra.cpic.main.Help;
import com.dradatra.cpic.main.LoginPage;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Dialog_prompt;

// 处理主主页面按钮ListView的事件监听类
public class OnMainListViewClickListener implements AdapterView.OnItemClickListener {

	private Context context;
	
	private Intent intent;

	private String phoneNum;

	private String regNum;

	private boolean isVIP;

	private boolean isFirstLogin;

	private boolean isRegist;
	
	private Dialog_prompt dialog_prompt;

	private Bundle userInfo;

	public OnMainListViewClickListener(Context context, Bundle userInfo) {
		this.context = context;
		this.userInfo = userInfo;
		getUserInfo();
	}

	/**
	 * Same as the Context constructor; this overload is chosen when the caller holds a Main.
	 */
	public OnMainListViewClickListener(Main context, Bundle userInfo) {
		this.context = context;
		this.userInfo = userInfo;
		getUserInfo();
	}

	/**
	 * Missing keys yield null for the strings and false for the booleans, so an empty Bundle sends
	 * row 1 to the login page.
	 */
	private void getUserInfo() {
		// 获得用户从数据库获得的数据
		phoneNum = userInfo.getString("PhoneNum");
		regNum = userInfo.getString("RegNum");
		isVIP = userInfo.getBoolean("IsVIP");
		isFirstLogin = userInfo.getBoolean("IsFirstLogin");
		isRegist = userInfo.getBoolean("IsRegist");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			dialog_prompt = new Dialog_prompt(context, 1.0, 0.4);
			dialog_prompt.setDialogPromptTitle("提示");
			dialog_prompt.setDialogPromptContent("是否拨打95500？");
			dialog_prompt.setOnPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String num = context.getString(R.string.phoneTaiPingYang);
					// ACTION_CALL dials at once rather than opening the dialer, which Android
					// allows only with the call permission granted.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + num));
					context.startActivity(phoneIntent); 	
					dialog_prompt.dismiss();
				}
			});
			dialog_prompt.show();
			break;
		case 1:
			// Only a registered VIP with a stored registration number reaches the camera; anyone
			// else goes to LoginPage.
			if (isRegist && isVIP && regNum != null) {
				// 查询caseinfo
				SQLTools mSqlTools = new SQLTools(context);
				Bundle caseinfo = mSqlTools.readCaseInfo();
				String caseDate = caseinfo.getString("Date");
				String currentDate = ShareUtils
						.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
				boolean inLastHour = ShareUtils.compare_date(currentDate,
						caseDate);

				// Stays null unless compare_date returns true for the stored case date against
				// now, in which case CameraMain receives a null CaseID extra.
				String caseId = null;
				if (inLastHour) {
					caseId = caseinfo.getString("CaseID");
				}

				// 判断是否还有未转换的图片
				if (caseId != null) {
					// Runs only when a stored case ID is reused.
					ShareUtils.judgeConvert(caseId);
				}

				intent = new Intent(context, CameraMain.class);
				intent.putExtra("CaseID", caseId);
				context.startActivity(intent);

				((Activity) context).finish();
			} else {
				intent = new Intent(context, LoginPage.class);
				context.startActivity(intent);

				((Activity) context).finish();
			}
			break;
		case 2:
			intent = new Intent(context, Assessment.class);
			context.startActivity(intent);

			((Activity) context).finish();
			break;
		case 3:
			intent = new Intent(context, Configuration.class);
			context.startActivity(intent);

			((Activity) context).finish();
			break;
		case 4:
			intent = new Intent(context, Help.class);
			context.startActivity(intent);

			((Activity) context).finish();
			break;
		default:
			break;
		}
	}

}
