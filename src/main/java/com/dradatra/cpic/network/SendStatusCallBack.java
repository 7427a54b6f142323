/*
 * Quiet request listener: beforeThread builds a progress dialog without showing it, and
 * afterThread dismisses it. Both run through a Handler created on the constructing thread. The
 * reply's <Status> value is read, but no toast or other feedback follows.
 */
package com.dradatra.cpic.network;

import android.content.Context;
import android.os.Handler;

import com.dradatra.cpic.listener.IRequestThreadListeners;
import com.dradatra.cpic.widget.Dialog_Progress;

public class SendStatusCallBack implements IRequestThreadListeners {

	private Context context;

	private Handler sendHandler;

	private Dialog_Progress progress;

	public SendStatusCallBack(Context context) {
		this.context = context;
		sendHandler = new Handler();
	}

	@Override
	public void beforeThread() {

		// Posting to the same queue as afterThread ensures progress is assigned before dismiss
		// runs.
		sendHandler.post(new Runnable() {

			@Override
			public void run() {

				/* 创建进度对话框（不显示） */
				progress = new Dialog_Progress(context);
				progress.setDialogPromptTitle("");
			}
		});

	}

	@Override
	public void afterThread(final String result) {

		sendHandler.post(new Runnable() {

			@Override
			public void run() {

				/* 关闭进度对话框 */
				progress.dismiss();

				/* 发送状态响应逻辑，结果不做提示 */
				if (null != result) {
					int pos = result.indexOf("<Status>");
					if (-1 != pos) {
						String status = result.substring(
								pos + ("<Status>").length(),
								result.indexOf("</Status>"));
						if (!"100".equals(status)) {
							"101".equals(status);
						}
					}
				}

			}
		});

	}

}
