/*
 * Holds one case's assessment result as plain mutable fields: header details, several totals kept
 * as strings, and three item lists for fits, repairs and accessories. AssessmentPaper gets an
 * instance from PullParseService.getDetailBills, reads most values straight from the public
 * fields, and fetches the lists through the getters. The getters and setters only read or assign
 * their field, so public field access and accessor calls always see the same value. Nothing here
 * validates or converts values, and any field may be null until something sets it.
 */
package com.dradatra.cpic.assessment;

import java.util.List;

public class CaseResult {

	public String lossAmountTotal; // 损失总金额[String[?]]
	public String RateResult;  //计算员定损结果
	public String AccessoryTotal; // 外加费用合计[String[?]]
	public String manHourTotal; // 修理费合计[String[?]]
	public String scrapTotal; // 残值回收合计[String[?]]
	public String componentTotal; // 更换零件回收合计[String[?]]
	public String lossLicenseNo; // 扣除责任车牌号[String[?]]
	public String licenseNo; // 号牌号码[String[?]]
	public String assessorNum; // 评估员编号[String[?]]
	public String assessorName; // 评估员[String[?]]
	public String insurantName; // 车主[String[?]]
	public String vName; // 车型[String[?]]
	public String regNum; // 定型码[String[?]]
	public String caseNo; // 案件编号[String[?]]
	public String Driver; // 驾驶员[String[?]]
	public String damageDate; // 出险日期[String[?]]
	public String meetingPepoleName; // 要求必须齐全的人员名字[String[?]]
	public String meetingPepoleId; // 要求必须齐全的人员Id[String[?]]
	public String assessorSubNum; // 最终核损人员使用代码[String[?]]
	public String damageNumber; // 航次[String[?]]
	public String EndCaseNumber; // 已结案件数[String[?]]
	public String PendCaseNumber; // 已挂单的案件数[String[?]]
	public String lossAmountTotalChinese; // 损失总金额-中文描述[String[?]]

	/**
	 * Separate from caseNo; AssessmentPaper finds the saved file through the Intent's caseid
	 * extra, not through this field.
	 */
	public String caseId;
	/**
	 * Private and written only by setLoadingStatus; no getter here reads it back.
	 */
	private String status;
	/**
	 * Public, yet also exposed through isRating and setRating, which touch the same field.
	 */
	public boolean isRating;   //本地是否去评分
	/**
	 * The three lists are null until set; AssessmentPaper checks each one for null and emptiness
	 * before using it.
	 */
	public List<Fit> fits; // asessmentList
	public List<Repair> repairs; // repairList
	public List<Accessorie> accessories; // accessorieList

	/**
	 * Has its own accessor pair, unlike most public fields that AssessmentPaper reads directly.
	 */
	public String caseDateLocal; // 案件日期-本地[String[?]]
	public String videoPath;  //视频地址
	
	
	public String getCaseDateLocal() {
		return caseDateLocal;
	}

	public void setCaseDateLocal(String caseDateLocal) {
		this.caseDateLocal = caseDateLocal;
	}
	/**
	 * The getter shares the field's name, which Java allows because methods and fields live in
	 * separate namespaces.
	 */
	public boolean isRating() {
		return isRating;
	}

	public void setRating(boolean isRating) {
		this.isRating = isRating;
	}
	public String getRateResult() {
		return RateResult;
	}

	/**
	 * The field starts with a capital letter, so the lowercase parameter does not shadow it and no
	 * this prefix is needed.
	 */
	public void setRateResult(String rateResult) {
		RateResult = rateResult;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}
	public void setVideoPath(String videoPath){
		this.videoPath=videoPath;
	}
	public String getVideoPath(){
		return this.videoPath;
	}

	public String getInsurantName() {
		return insurantName;
	}

	public void setInsurantName(String insurantName) {
		this.insurantName = insurantName;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getvName() {
		return vName;
	}

	public void setvName(String vName) {
		this.vName = vName;
	}

	public String getDriver() {
		return Driver;
	}

	/**
	 * Same capitalised-field pattern as RateResult; the EndCaseNumber, PendCaseNumber and
	 * AccessoryTotal setters work alike.
	 */
	public void setDriver(String driver) {
		Driver = driver;
	}

	public String getDamageDate() {
		return damageDate;
	}

	public void setDamageDate(String damageDate) {
		this.damageDate = damageDate;
	}

	public String getMeetingPepoleName() {
		return meetingPepoleName;
	}

	public void setMeetingPepoleName(String meetingPepoleName) {
		this.meetingPepoleName = meetingPepoleName;
	}

	public String getMeetingPepoleId() {
		return meetingPepoleId;
	}

	public void setMeetingPepoleId(String meetingPepoleId) {
		this.meetingPepoleId = meetingPepoleId;
	}

	public String getLossLicenseNo() {
		return lossLicenseNo;
	}

	public void setLossLicenseNo(String lossLicenseNo) {
		this.lossLicenseNo = lossLicenseNo;
	}

	public String getDamageNumber() {
		return damageNumber;
	}

	public void setDamageNumber(String damageNumber) {
		this.damageNumber = damageNumber;
	}

	public String getEndCaseNumber() {
		return EndCaseNumber;
	}

	public void setEndCaseNumber(String endCaseNumber) {
		EndCaseNumber = endCaseNumber;
	}

	public String getPendCaseNumber() {
		return PendCaseNumber;
	}

	public void setPendCaseNumber(String pendCaseNumber) {
		PendCaseNumber = pendCaseNumber;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers that add rows, as AssessmentPaper
	 * does with its footer rows, change this object's data.
	 */
	public List<Fit> getFits() {
		return fits;
	}

	public void setFits(List<Fit> fits) {
		this.fits = fits;
	}

	public String getScrapTotal() {
		return scrapTotal;
	}

	public void setScrapTotal(String scrapTotal) {
		this.scrapTotal = scrapTotal;
	}

	public String getComponentTotal() {
		return componentTotal;
	}

	public void setComponentTotal(String componentTotal) {
		this.componentTotal = componentTotal;
	}

	/**
	 * Same shared-reference behaviour as getFits: added rows land in this object's repairs list.
	 */
	public List<Repair> getRepairs() {
		return repairs;
	}

	public void setRepairs(List<Repair> repairs) {
		this.repairs = repairs;
	}

	public String getManHourTotal() {
		return manHourTotal;
	}

	public void setManHourTotal(String manHourTotal) {
		this.manHourTotal = manHourTotal;
	}

	/**
	 * Same shared-reference behaviour as getFits, for the accessories list.
	 */
	public List<Accessorie> getAccessories() {
		return accessories;
	}

	public void setAccessories(List<Accessorie> accessories) {
		this.accessories = accessories;
	}

	public String getAccessoryTotal() {
		return AccessoryTotal;
	}

	public void setAccessoryTotal(String accessoryTotal) {
		AccessoryTotal = accessoryTotal;
	}

	public String getLossAmountTotal() {
		return lossAmountTotal;
	}

	public void setLossAmountTotal(String lossAmountTotal) {
		this.lossAmountTotal = lossAmountTotal;
	}

	public String getLossAmountTotalChinese() {
		return lossAmountTotalChinese;
	}

	public void setLossAmountTotalChinese(String lossAmountTotalChinese) {
		this.lossAmountTotalChinese = lossAmountTotalChinese;
	}

	public String getAssessorName() {
		return assessorName;
	}

	public void setAssessorName(String assessorName) {
		this.assessorName = assessorName;
	}

	public String getAssessorNum() {
		return assessorNum;
	}

	public void setAssessorNum(String assessorNum) {
		this.assessorNum = assessorNum;
	}

	public String getAssessorSubNum() {
		return assessorSubNum;
	}

	public void setAssessorSubNum(String assessorSubNum) {
		this.assessorSubNum = assessorSubNum;
	}

	public String getRegNum() {
		return regNum;
	}

	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	/**
	 * Stores status and writes the same text into caseNo, damageDate, lossAmountTotal and
	 * licenseNo, so setLoadingStatus with x makes all four getters return x and overwrites
	 * whatever those fields held before.
	 */
	public void setLoadingStatus(String status) {
		this.status = status;
		this.setCaseNo(status);  //案件编号
		this.setDamageDate(status);   //出险日期
		this.setLossAmountTotal(status);   //损失总金额
		this.setLicenseNo(status);   //号牌号码
	}
	
}
