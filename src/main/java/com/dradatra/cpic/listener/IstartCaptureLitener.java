/*
 * Single callback an implementer receives when capture should begin.
 */
package com.dradatra.cpic.listener;

public interface IstartCaptureLitener {
	//初始化Camera并进行开启Camera预览
	void start();
}
