/*
 * Two-step callback, run before a request thread and after it with the result string.
 */
package com.dradatra.cpic.listener;

public interface IRequestThreadListeners{
	public void beforeThread();
	public void afterThread(String result);
}
