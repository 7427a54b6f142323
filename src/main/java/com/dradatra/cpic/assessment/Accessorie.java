package com.dradatra.cpic.assessment;

/**
 * 定损数据类
 *
 */
public class Accessorie {
	/**
	 * Plain data holder; every field is a String that the adapter shows as is.
	 */
	public String AccessoryName; 	//辅料名称
	public String lossNumber; 	        //损失数量
	public String lossPrice;                //损失单价
	public String lossAmount; 	        //损失金额
}
