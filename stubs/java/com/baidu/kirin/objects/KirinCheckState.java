/*
 * Stand-in for the Baidu Kirin update SDK's KirinCheckState: the outcome of an update check.
 */
package com.baidu.kirin.objects;

public enum KirinCheckState {
	NEWER_VERSION_FOUND, ALREADY_UP_TO_DATE, ERROR_CHECK_VERSION
}
