/*
 * Handles the login reply from a request thread. The constructor snapshots the stored user record.
 * beforeThread shows a progress dialog; afterThread posts to the same Handler, so it runs after
 * that, closes the dialog and parses the <status> tag. Status 200 sets VIP from <codetype>, looks
 * up the saved case, writes the user record and opens Main for VIP users or CameraMain with the
 * case id otherwise; 441, 451 and other codes show toasts. The context must be an Activity, since
 * it is cast and finished.
 */
package com.dradatra.cpic.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dradatra.cpic.R;
import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.listener.IRequestThreadListeners;
import com.dradatra.cpic.main.LoginPage;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Dialog_Progress;

public class LoginRequestCallBack implements IRequestThreadListeners {

	private Context context;

	private Handler loginHandler;

	private Dialog_Progress progress;

	private String editRegNum;

	private String editPhonNum;

	private String caseId;

	private boolean isVIP;

	/**
	 * Set when the looked-up case record has a RegNum. If no case id is usable and this is still
	 * false, a new case row is inserted for editRegNum.
	 */
	private boolean bNotNullInCaseInfo;

	// 从数据库中读取的用户信息
	private Bundle userInfo;

	private String userInfoPhoneNum;

	private String userInfoRegNum;

	/**
	 * VIP flag as stored before this login; it decides whether a VIP reply may reuse the locally
	 * saved case.
	 */
	private boolean sqlisVIP;

	private boolean isFirstLogin;

	private boolean isRegist;

	public LoginRequestCallBack(Context context, String editPhonNum,
			String editRegNum) {
		this.context = context;
		// Handler bound to the constructing thread's Looper; both callbacks post here, so dialog
		// and navigation code run on that thread.
		loginHandler = new Handler();
		this.editPhonNum = editPhonNum;
		this.editRegNum = editRegNum;

		getUserInfo();

	}

	private void getUserInfo() {
		SQLTools mSqlTools = new SQLTools(context);

		userInfo = mSqlTools.readUserInfo();
		userInfoPhoneNum = userInfo.getString("PhoneNum");
		userInfoRegNum = userInfo.getString("RegNum");
		sqlisVIP = userInfo.getBoolean("IsVIP");
		isFirstLogin = userInfo.getBoolean("IsFirstLogin");
		isRegist = userInfo.getBoolean("IsRegist");

	}

	@Override
	public void beforeThread() {
		loginHandler.post(new Runnable() {

			@Override
			public void run() {
				/* 加载进度对话框 */
				progress = new Dialog_Progress(context);
				progress.setDialogPromptTitle(R.string.main_loginPage_logining);
				progress.show();
			}
		});
	}

	@Override
	public void afterThread(final String result) {

		loginHandler.post(new Runnable() {

			@Override
			public void run() {
				/* 关闭进度对话框 */
				progress.dismiss();
				/* 登录响应逻辑 */

				int pos;
				Bundle caseinfo = null;
				SQLTools mSqlTools = new SQLTools(context);

				if (null != result) {
					pos = result.indexOf("<status>");
					if (-1 != pos) {
						// Value between <status> and </status>, for example "200" from
						// "<status>200</status>"; this tag is lower case, unlike <Status> in the
						// other callbacks.
						String status = result.substring(
								pos + ("<status>").length(),
								result.indexOf("</status>"));

						if ("200".equals(status)) {
							// A <codetype> of "1" and a missing tag both mean non-VIP and look up
							// the case saved under editRegNum; "2" means VIP.
							pos = result.indexOf("<codetype>");
							if (-1 != pos) {
								String type = result.substring(
										pos + ("<codetype>").length(),
										result.indexOf("</codetype>"));

								// 非vip
								if ("1".equals(type)) {
									isVIP = false;

									caseinfo = mSqlTools
											.readCaseInfo(editRegNum);
									caseId = caseinfo.getString("CaseID");
									String RegNum = caseinfo.getString("RegNum");

									if (RegNum != null) {
										bNotNullInCaseInfo = true;
									}
								}
								// vip
								else if ("2".equals(type)) {
									isVIP = true;
									// 本地vip状态为false时不读取本地caseid
									if (!sqlisVIP) {
										caseId = null;
									} else {
										// The VIP lookup uses the no-argument readCaseInfo, not
										// the entered registration number.
										caseinfo = mSqlTools.readCaseInfo();

										caseId = caseinfo.getString("CaseID");
										String RegNum = caseinfo.getString("RegNum");

										if (RegNum != null) {
											bNotNullInCaseInfo = true;
										}
									}
								}
							} else {
								isVIP = false;
								caseinfo = mSqlTools
										.readCaseInfo(editRegNum);
								caseId = caseinfo.getString("CaseID");
								String RegNum = caseinfo.getString("RegNum");

								if (RegNum != null) {
									bNotNullInCaseInfo = true;
								}
							}

							// caseinfo is non-null whenever caseId is non-null, since caseId is
							// only set from it. A VIP user whose stored flag was false always
							// reaches the else branch.
							if (caseId != null) {
								// vip,判断是否在24小时
								if (isVIP) {
									String saveTime = caseinfo.getString("Date");
									String currenTime = ShareUtils
											.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
									// The saved Date and the current time use the same yyyy-MM-dd
									// HH:mm:ss format. When compare_date returns false the case id
									// is cleared, but the VIP user still goes to Main.
									boolean withinOneHour = ShareUtils.compare_date(currenTime,
											saveTime);
									
									if (withinOneHour){
										caseId = caseinfo.getString("CaseID");
									}else{
										caseId = null;
									}
								}
								// 非vip
								else {
									caseId = caseinfo.getString("CaseID");
								}

								if (isVIP) {
									// Both VIP paths write the same user record values and open
									// Main. The non-VIP paths pass 0 as the third argument and
									// open CameraMain with the case id.
									mSqlTools.updateUserInFo(editPhonNum,
											editRegNum, 1, 0, 1);

									Intent intent = new Intent(context,
											Main.class);
									context.startActivity(intent);
									((Activity) context).finish();
									ShareUtils.showToast(context, "",
											true);
								} else {
									mSqlTools.updateUserInFo(editPhonNum,
											editRegNum, 0, 0, 1);
									Intent intent = new Intent(context,
											CameraMain.class);
									intent.putExtra("CaseID", caseId);
									context.startActivity(intent);
									((Activity) context).finish();
								}

								//判断水印有无被转化
								ShareUtils.judgeConvert(caseId);
							} else {
								// 数据库中没有该注册号的记录，则存储注册号
								if (!bNotNullInCaseInfo) {
									// Runs only when no case record with a RegNum was found. The
									// new row stores editRegNum and the current time, and caseId
									// stays null for CameraMain.
									String currenTime = ShareUtils
											.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
									mSqlTools.insertCaseInFo(editRegNum, null,
											0, null, currenTime);
								}

								if (isVIP) {
									mSqlTools.updateUserInFo(editPhonNum,
											editRegNum, 1, 0, 1);

									Intent intent = new Intent(context,
											Main.class);
									context.startActivity(intent);
									((Activity) context).finish();
									ShareUtils.showToast(context, "",
											true);
								} else {
									mSqlTools.updateUserInFo(editPhonNum,
											editRegNum, 0, 0, 1);
									Intent intent = new Intent(context,
											CameraMain.class);
									intent.putExtra("CaseID", caseId);
									context.startActivity(intent);
									((Activity) context).finish();
								}
							}
						}
						else if ("441".equals(status)) {
							int startPos = result.indexOf("<description>");
							if (-1 != startPos) {
								String detail = result.substring(
										startPos + ("<description>").length(),
										result.indexOf("</description>"));
								ShareUtils.showToast(context, detail, false);
							} else {
								ShareUtils.showToast(context, "", false);
							}
							
							//=============如果是从主界面到此界面，则需要跳转到登录界面========
							if(context.getClass().toString().equals("class com.dradatra.cpic.main.Main")){
								// Class.toString gives "class " plus the full name, so the check
								// above matches only when the callback was built with a Main
								// context.
								Intent i=new Intent(context,LoginPage.class);
								context.startActivity(i);
							}
							//===============================================================
						}
						else if ("451".equals(status)) {
							ShareUtils.showToast(context, "", false);
						}
						// 返回码不对
						else {
							ShareUtils.showToast(context, result, false);
						}
					} else {
						// 可能网络问题
						ShareUtils.showToast(context, result, false);
					}
				} else {
					// A null result, such as after an unresolved host in RequestThread, gets a
					// toast with empty text.
					ShareUtils.showToast(context, "", false);
				}

			}
		});

	}

}
