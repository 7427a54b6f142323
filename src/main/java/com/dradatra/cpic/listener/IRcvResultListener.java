/*
 * Callbacks around a background task: one before it, one after it with the result, and one with
 * the result plus an index and case ID.
 */
package com.dradatra.cpic.listener;

public interface IRcvResultListener {
	public void beforeThread();

	public void afterThread(String result);

	public void afterThread(String result, int index,String caseId);
}
