/*
 * Holds where to go after login: the target url, whether to rebuild the page or clear earlier
 * pages, whether to use PhoneGap, and extra params.
 */
package com.calnolor.cpicmobilelife.cs.model;

import java.util.HashMap;

/**
 * 在登陆前需要记住的接下来要去的页面的对应信息
 *
 */
public class WantLoginToLoadInfo {
	// 是否重建页面
	public boolean reCreate;
	// 接下来要去的页面
	public String url;
	// 是否使用PHONEGAP
	public boolean usePhoneGap;
	//是否清除前面的页面
	public boolean clearPrev;
	public HashMap<String, Object> params;
	public WantLoginToLoadInfo(boolean reCreate, String url,
			boolean usePhoneGap,boolean clearPrev, HashMap<String, Object> params) {
		super();
		this.reCreate = reCreate;
		this.url = url;
		this.usePhoneGap = usePhoneGap;
		this.clearPrev = clearPrev;
		// The map reference is stored as passed, so later changes by the caller show here.
		this.params = params;
	}
}
