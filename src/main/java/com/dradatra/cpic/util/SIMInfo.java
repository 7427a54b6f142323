/*
 * Reads the SIM subscriber ID once through the TelephonyManager obtained in the constructor.
 * getProvidersName matches its leading digits to choose a server address from string resources. It
 * stores that address in the shared ShareData.SERVERIP and hands it to
 * ShareUtils.setRequestAddress. Every path sets a server address, so calling getProvidersName has
 * that global side effect even when it returns null.
 */
package com.dradatra.cpic.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;

/**
 * 获取SIM卡信息，并且设定相关全局变量
 **/
public class SIMInfo {

	private TelephonyManager telephonyManager;
	private Context context;
	
	public SIMInfo(Context context)
	{
		this.context = context;
		
		// The manager is looked up once here and reused by every getProvidersName call.
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public String getProvidersName()
	{
		// Stays null when the subscriber ID is missing or its prefix matches none of the branches
		// below.
		String ProvidersName = null;
		// 返回唯一的用户ID；就是这张卡的编号神马的
		String IMSI = telephonyManager.getSubscriberId();
        // IMSI号前面3位460是国家，紧接着后面2位是运营商代码
		if (IMSI != null)
		{
			// Prefixes are compared as text, e.g. "460021234567890" starts with "46002" and takes
			// this branch.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) 
			{
				ProvidersName = "\ufffd\u0439\ufffd\ufffd\u01b6\ufffd";
				ShareData.SERVERIP = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN);
			} 
			else if (IMSI.startsWith("46001")) 
			{
				ProvidersName = "\ufffd\u0439\ufffd\ufffd\ufffd\u0368";
				// Only the "46001" prefix selects the LIANTONG server resource; every other path
				// below selects the DIANXIN one.
				ShareData.SERVERIP = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_LIANTONG);
			} 
			else if (IMSI.startsWith("46003")) 
			{
				ProvidersName = "\ufffd\u0439\ufffd\ufffd\ufffd\ufffd";
				ShareData.SERVERIP = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN);
			}
			else
			{
				// An unlisted prefix such as "46011…" still gets the DIANXIN server, but the
				// returned name stays null.
				ShareData.SERVERIP = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN);
			}
		}
		else
		{
			// When no subscriber ID is available, the DIANXIN server is still set so a request
			// address always exists.
			ShareData.SERVERIP = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN);
		}
		
		//设定请求网络地址
		ShareUtils.setRequestAddress(ShareData.SERVERIP);
		// Returned only after the request address is set, so callers can rely on it even when the
		// name is null.
		return ProvidersName;
	}
	
}
