/*
 * Plain record of one vehicle and its insurance policy details, with dates, price and capacities
 * kept as strings and no behaviour of its own.
 */
package com.calnolor.cpicmobilelife.cs.model;

public class CarInfo
{
	// 主键id
	public Integer id;
	// 车牌号码
	public String licenceNumber;
	// 用户名
	public String userName;
	// 载重量
	public String loadCapacity;
	// 商业险起保日期
	public String businessPolicyNoStartDate;
	// 商业险终保日期
	public String businessPolicyNoEndDate;
	// 交强险起保日期
	public String ctpPolicyNoStartDate;
	// 交强险终保日期
	public String ctpPolicyNoEndDate;
	// 保险公司代码
	public String branchCompanyCode;
	// 商业险保单号
	public String businessPolicyNo;
	// 车型代码
	public String carType;
	// 车身颜色
	public String vehicleColor;
	// 车架号
	public String vin;
	// 使用性质
	public String usageType;
	// 注册日期
	public String registerDate;
	// 车价
	public String vehiclePrice;
	// 发动机号
	public String engineNumber;
	// 乘员数
	public String passengerCapacity;

}
