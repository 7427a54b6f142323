/*
 * Runs one HTTP request on whatever thread executes it, hands the response bytes to
 * JsonUitl.parseJSON together with a per-task map, and posts that map to a UI Handler as
 * TASK_NOTIFY_DATA_RESPONSE. run calls get, which fetches through the shared HttpConnection and
 * then calls onReturnData, which calls notifyUIObject. Failures caught in run go to
 * exceptionHandle, which resubmits the task to Controller up to twice and then posts
 * TASK_NOTIFY_TASK_ERROR_FAIL. setTaskBindingHandler must be called before run for any message to
 * reach the UI; with no handler, results and failures produce no message.
 */
package com.calnolor.cpicmobilelife.cs.http;

import android.os.Handler;

import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.JsonUitl;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * <p>
 * HTTP任务：通过HttpConnection获取数据，用JsonUitl解析，
 * 再通过handler通知UI；失败时交给Controller重试。
 * </p>
 */

public class HttpBindingAsyncTask extends BaseUserTask implements Runnable {
	public static final int GET = 0;
	public static final int POST = 1;
	private static final MyLogger logger = MyLogger.getLogger();
	private int _cacheType = 0;
	private int _httpMethodType = GET;
	public String _httpUri = "";
	/**
	 * Counts failed attempts; exceptionHandle raises it on each resubmission and sets it back to 0
	 * after reporting the failure.
	 */
	public int _retryTimes = 0;
	private Handler _uiHandler = null;
	public boolean isNeedUpadteCache = true;
	public boolean isShow = true;
	/**
	 * Created once per task and reused on every run, so each attempt's parse goes into, and is
	 * posted as, the same map instance.
	 */
	private HashMap<String, Object> dataMap = null;

	/* cache 类型 */
	public static final int CACHE_TYPE_DELETE = 1;
	public static final int CACHE_TYPE_SAVE = 2;
	public static final int CACHE_TYPE_ACTION = 3;
	public static final int CACHE_TYPE_LIVE = 4;
	private int _jsonParseType;
	/**
	 * Serves only as the monitor for the timed wait in exceptionHandle.
	 */
	private Object lock = new Object();
	public HttpBindingAsyncTask(int httpMethodType, int jsonParseType,
			String url, int cacheType) {
		super();
		this._httpMethodType = httpMethodType;
		this._httpUri = url;
		this._jsonParseType = jsonParseType;
		this._cacheType = cacheType;
		dataMap = new HashMap<String, Object>();
	}

	public HttpBindingAsyncTask(int httpMethodType, int jsonParseType,
			String url, int cacheType, String cacheId) {
		super();
		this._httpMethodType = httpMethodType;
		this._httpUri = url;
		this._jsonParseType = jsonParseType;
		this._cacheType = cacheType;
		dataMap = new HashMap<String, Object>();
	}

	public void setTaskBindingHandler(Handler uiHandler) {
		this._uiHandler = uiHandler;
	}

	/**
	 * 执行请求，异常交给exceptionHandle处理
	 */
	public void run() {
		// Only these four exception types are routed to exceptionHandle; any other runtime
		// exception escapes run.
		try {
			get();
		} catch (org.apache.http.client.HttpResponseException e) {
			exceptionHandle("HttpResponseException", e);
		} catch (ClientProtocolException e) {
			exceptionHandle("ClientProtocolException", e);
		} catch (IOException e) {
			exceptionHandle("IOException", e);
		} catch (NullPointerException e) {
			exceptionHandle("NullPointerException", e);
		}
	}

	/**
	 * 获取cache状态
	 * 
	 * @return
	 */
	public int get_cacheType() {
		return this._cacheType;
	}

	/**
	 * 调用HttpConnection对象进行数据获取，和调用JsonUitl 进行数据解析
	 * 
	 * @throws org.apache.http.client.HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private void get() throws org.apache.http.client.HttpResponseException,
			ClientProtocolException, IOException {
		byte[] _httpResponseData = HttpConnection.getHttpConnection()
				.doHttpRequest(_httpMethodType, this._httpUri);

		logger.e(">>>>>data json>>>>"+new String(_httpResponseData));
		logger.d("json type:" + _jsonParseType);
		// The same dataMap handed to the parser is what onReturnData then sends on to the UI.
		JsonUitl.parseJSON(_httpResponseData, _jsonParseType, dataMap);
		onReturnData(dataMap);
	}

	@Override
	protected void onReturnData(Object result) {
		this.notifyUIObject(BaseUserTask.TASK_NOTIFY_DATA_RESPONSE,
				result);
	}

	@Override
	public void notifyUIObject(int _method, Object result) {
		logger.d("Task END...----....---....---->>>>notifyUI Object"
				+ _method);
		logger.d("uihandler :" + _uiHandler);
		if (this._uiHandler != null) {
			// hasMessages matches on the message code and the exact object, so a second post of
			// the same dataMap is skipped while an earlier one is still queued.
			if (!this._uiHandler.hasMessages(_method, result)) {
				this._uiHandler.sendMessage(this._uiHandler.obtainMessage(
						_method, result));
			}
		}
	}

	@Override
	public void notifyUIObjectDelay(int _method, Object result) {
		logger.d("Task END...----....---....---->>>>notifyUI Object Delay"
				+ result);
		if (this._uiHandler != null
				&& !this._uiHandler.hasMessages(_method, result)) {
			// Delivered 200 milliseconds later, with the same duplicate check as notifyUIObject.
			this._uiHandler.sendMessageDelayed(this._uiHandler
					.obtainMessage(_method, result), 200);
		}
	}

	@Override
	public void notifyUIStatus(int _method) {
		logger.d("Task END...----....---....---->>>>notifyUI Status" + _method);
		if (this._uiHandler != null) {
			if (!this._uiHandler.hasMessages(_method)) {
				this._uiHandler.sendEmptyMessage(_method);
			}
		}
	}

	@Override
	protected void onSaveCacheAndReturnData(Object result) {

	}

	@Override
	protected void onUpdateCache(Object result) {

	}

	@Override
	public String toString() {
		return "http task : _httpUri = " + _httpUri + ", CheckCache = ";
	}

	@Override
	protected void exceptionHandle(String message, Exception what) {
		logger.e("...---...--->>>>EXCEPTION catch : " + message + "...--->"
				+ what.getLocalizedMessage());
		logger.d("...---...--->>>>EXCEPTION url : " + _httpUri);
		logger.toSDFile("EXCEPTION url : " + _httpUri + "EXCEPTION:"
				+ what.getLocalizedMessage());
		if (message.equals("IOException")) {
			// After an IOException the thread waits up to one second before resubmitting; nothing
			// in this class calls notify on lock, so the wait lasts the full second unless the
			// thread is interrupted.
			synchronized(lock) {
				try {
					lock.wait(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// With _retryTimes starting at 0: the first failure resubmits (count 1), the second
		// resubmits (count 2), the third posts TASK_NOTIFY_TASK_ERROR_FAIL and resets to 0, so a
		// task is tried at most three times before the UI hears of the failure.
		if (this._retryTimes < 2) {
			// Send same task back to controller.
			this._retryTimes++;
			// Put back into the task queue.
			logger.d("[*retry task , submit to controller");
			Controller.getInstance().processErrorTaskRetry(this);
		} else {
			// Report failure to the UI.
			notifyUIStatus(BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL);
			this._retryTimes = 0;
		}
	}

}
