/*
 * Plain record of a user's account, identity and contact details, plus the cars linked to that
 * user.
 */
package com.calnolor.cpicmobilelife.cs.model;

import java.util.ArrayList;

public class UserInfo
{
	// 用户MSISDN
	public String msisdn;
	public String userName;
	// 用户id
	public String id;
	// 密码
	public String password;
	public String encriptPassword;
	// 用户真实名字
	public String userRealName;
	// email
	public String email;
	// 性别
	public String gender;
	//证件类型
	public String idType;
	//证件类型名字
	public String idTypeName;
	// 身份证
	public String idCard;
	//省
	public String province;
	//市
	public String city;
	//生日
	public String birthDate;
	public String rigistDate;
	//状态
	public int status;
	
	public String machineCode;
	public boolean AccessToms;
	
	
	/**
	 * Starts as an empty list, so cars can be added without a null check.
	 */
	public ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
}
