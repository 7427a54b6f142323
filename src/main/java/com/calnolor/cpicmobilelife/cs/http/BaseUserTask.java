/*
 * Defines the contract for background request tasks: integer codes that identify UI notifications,
 * the GET/POST method selectors, and abstract hooks for delivering results, updating a cache and
 * handling failures. Subclasses receive the fetched result through one of the on* hooks and
 * forward it to the UI through the notifyUI* methods, whose first argument is one of the
 * TASK_NOTIFY codes.
 */
package com.calnolor.cpicmobilelife.cs.http;

/**
 * <p>
 * 基本任务类。定义了所有任务通用的字段、错误号等。
 * <p>
 * 在解析返回数据的时候有几种选择，包括只返回数据、更新cache、更新cache并返回ui等。
 * 需要具体的实现类来选择。
 */
public abstract class BaseUserTask {
	// handler事件号，业务层面
	/** 关注数据业务类任务 **/
	public static final int TASK_NOTIFY_DATA_RESPONSE = 1;

	/** Cache更新数据成功 **/
	public static final int TASK_NOTIFY_CACHE_UPDATED_SUCCESS = 2;
	// 以下是异常之类的handler，表现层面
	/** Cache 返回cache但未找到（eg：保存失败） **/
	public static final int TASK_NOTIFY_CACHE_GET_NULL = 3;

	/** Cache 存储失败 **/
	public static final int TASK_NOTIFY_SAVE_CACHE_ERROR_RESPONSE = 4;

	/** 网络或服务端返回错误 **/
	public static final int TASK_NOTIFY_TASK_ERROR_FAIL = 5;

	/** HTTP请求服务端被禁用 * */
	public static final int TASK_NOTIFY_TASK_SERVER_ENABLE = 6;

	/** 无SIM卡 **/
	public static final int TASK_NOTIFY_TASK_ERROR_NO_SIM = 7;

	public static final int TASK_NOTIFY_TASK_ERROR_AIR_MODEL = 8;

	/** HttpHost连接错误 * */
	public static final int TASK_NOTIFY_TASK_CONNECTION_ERROR = 9;

	/** 通知显示下载进度 * */
	public static final int TASK_NOTIFY_TASK_PUBLIC_PROGRESS = 10;

	/** 无SD卡 * */
	public static final int TASK_NOTIFY_TASK_ERROR_NO_SDCARD = 11;

	/** SD卡存储空间不足 * */
	public static final int TASK_NOTIFY_TASK_ERROR_NO_SPACE = 12;

	/** 此任务为无效任务，不能被添加 * */
	public static final int TASK_NOTIFY_TASK_FAILED_INVALID_ADD = 13;
	
	/**
	 * HttpConnection.doHttpRequest compares only against GET, so any other value, POST included,
	 * selects a POST request.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	public abstract void notifyUIObject(int _method, Object result);

	public abstract void notifyUIObjectDelay(int _method, Object result);

	public abstract void notifyUIStatus(int _method);

	protected abstract void onReturnData(Object result);

	protected abstract void onSaveCacheAndReturnData(Object result);

	protected abstract void onUpdateCache(Object result);

	/**
	 * Called with a short label naming the kind of exception together with the exception itself.
	 */
	protected abstract void exceptionHandle(String message, Exception what);
}
