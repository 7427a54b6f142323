/*
 * Worker thread that posts to a URL through Http_Manager with a caller-chosen post type and
 * reports to an IRcvResultListener. It calls beforeThread first, then both afterThread overloads
 * with the same result, all on this worker thread rather than the UI thread.
 */
package com.dradatra.cpic.network;

import com.dradatra.cpic.listener.IRcvResultListener;
import com.dradatra.cpic.util.Http_Manager;

import java.net.UnknownHostException;

public class AssessmentRequestThread extends Thread {
	private String URL = "";
	private int POST_TYPE = -1;
	private IRcvResultListener mIRcvResultListener;
	private String caseId;
	private int index;

	public AssessmentRequestThread(String URL,
			IRcvResultListener mIRcvResultListener, int POST_TYPE) {
		this.URL = URL;
		this.mIRcvResultListener = mIRcvResultListener;
		this.POST_TYPE = POST_TYPE;
	}

	public AssessmentRequestThread(String URL,
			IRcvResultListener mIRcvResultListener, int POST_TYPE, int index,
			String caseId) {
		this.URL = URL;
		this.mIRcvResultListener = mIRcvResultListener;
		this.POST_TYPE = POST_TYPE;
		this.index = index;
		this.caseId = caseId;
	}

	@Override
	public void run() {
		if (mIRcvResultListener != null) {
			mIRcvResultListener.beforeThread();
		}

		String strResult = null;
		Http_Manager http = new Http_Manager();
		try {
			// strResult stays null when the host cannot be resolved, and the listener still
			// receives that null. With the three-argument constructor, index is 0 and caseId is
			// null.
			strResult = http.HttpPost(URL, POST_TYPE);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		if (mIRcvResultListener != null) {
			mIRcvResultListener.afterThread(strResult, index, caseId);
		}

		if (mIRcvResultListener != null) {
			mIRcvResultListener.afterThread(strResult);
		}
	}

}
