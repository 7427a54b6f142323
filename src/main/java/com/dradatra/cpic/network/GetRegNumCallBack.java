/*
 * Listener for a request thread: beforeThread shows a progress dialog, and afterThread closes it
 * and shows a toast based on the <Status> value in the reply. Both post to a Handler made in the
 * constructor, so the callback must be built on a thread with a Looper, and the work runs there.
 * Because the posts run in order, the dialog exists before dismiss runs.
 */
package com.dradatra.cpic.network;

import android.content.Context;
import android.os.Handler;

import com.dradatra.cpic.R;
import com.dradatra.cpic.listener.IRequestThreadListeners;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Dialog_Progress;

public class GetRegNumCallBack implements IRequestThreadListeners {

	private Context context;

	private Handler getRegHandler;

	private Dialog_Progress progress;

	private String phoneNum;

	private boolean isFirstLogin;

	public GetRegNumCallBack(Context context, String phoneNum, boolean isFirstLogin) {
		this.context = context;
		this.phoneNum = phoneNum;
		this.isFirstLogin = isFirstLogin;
		getRegHandler = new Handler();
	}

	@Override
	public void beforeThread() {

		getRegHandler.post(new Runnable() {

			@Override
			public void run() {

				/* 加载进度对话框 */
				progress = new Dialog_Progress(context);
				progress.setDialogPromptTitle(R.string.main_loginPage_getRegistNum);
				progress.show();
			}
		});

	}

	@Override
	public void afterThread(final String result) {

		getRegHandler.post(new Runnable() {

			@Override
			public void run() {

				/* 关闭进度对话框 */
				progress.dismiss();
				/* 获取注册号响应逻辑 */
				if (null != result) {
					// Example: for "<Status>100</Status>", pos points at the tag and the value
					// starts 8 characters later. "100" shows an empty-text toast with true, "101"
					// one with false, and any other value shows nothing.
					int pos = result.indexOf("<Status>");
					if (-1 != pos) {
						String status = result.substring(
								pos + ("<Status>").length(),
								result.indexOf("</Status>"));
						if ("100".equals(status)) {
							ShareUtils.showToast(context, "", true);
						}
						else if ("101".equals(status)) {
							ShareUtils.showToast(context, "", false);
						}
					} else {
						// 可能网络问题
						ShareUtils.showToast(context, result, false);
					}
				}
			}
		});

	}

}
