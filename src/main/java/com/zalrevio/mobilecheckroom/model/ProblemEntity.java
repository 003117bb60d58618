/*
 * Carries one inspection problem record as string fields, including ids, a coordinate, status,
 * operation and several dates kept as text. Static helpers tally a list of such records by status
 * and turn the tally into query parameters on a URL. countByStatus does the filtering and
 * counting, and the three getUrl overloads chain into the six-argument form, which appends the
 * counts and two boolean flags. Date fields are never parsed here, so their format is whatever the
 * caller stores.
 */
package com.zalrevio.mobilecheckroom.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ProblemEntity implements Serializable
{
	/**
	 * Java serialization compares this value when an instance is read back; a mismatch makes
	 * deserialization fail.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String problemBatchRoomId;
	private String problemBatchId;
	private String problemProjId;
	private String problemBuildingId;
	private String problemRoomId;
	private String problemPositionId;
	private String problemTopItemId;
	private String problemItemId;
	private String problemDescId;
	private String problemRemark;
	private String roomTypeDiagramId;
	private String coordinate;
	private String contractorId;
	private String responsibleCompanyId;
	private String status; 
	private String registDate;
	
	private String dispatchDate;
	private String repairDate;
	private String reviewDate;
	private String sentBackDate;
	private String sentBackTime;
	private String invalidDate;
	private String closeDate;
	private String emergencyDegree;
	private String operation;
	
	/**
	 * countByStatus compares statuses against these strings with equals, so a status must match
	 * one of them exactly, character for character, to be counted.
	 */
	public static final String OP_SEND = "待派单";
	public static final String OP_REFORM = "待整改";
	public static final String OP_REFORMED= "已整改";
	public static final String OP_PASS = "已通过";
	public static final String OP_BLANK_OUT = "已作废";
	public static final String OP_CLOSE_ABNORMAL = "非正常关闭";
	
	/**
	 * Private, yet counted in slot 0 together with OP_SEND.
	 */
	private static final String OP_SENT_BACK = "被退回";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProblemBatchRoomId() {
		return problemBatchRoomId;
	}
	public void setProblemBatchRoomId(String problemBatchRoomId) {
		this.problemBatchRoomId = problemBatchRoomId;
	}
	public String getProblemBatchId() {
		return problemBatchId;
	}
	public void setProblemBatchId(String problemBatchId) {
		this.problemBatchId = problemBatchId;
	}
	public String getProblemProjId() {
		return problemProjId;
	}
	public void setProblemProjId(String problemProjId) {
		this.problemProjId = problemProjId;
	}
	public String getProblemBuildingId() {
		return problemBuildingId;
	}
	public void setProblemBuildingId(String problemBuildingId) {
		this.problemBuildingId = problemBuildingId;
	}
	public String getProblemRoomId() {
		return problemRoomId;
	}
	public void setProblemRoomId(String problemRoomId) {
		this.problemRoomId = problemRoomId;
	}
	public String getProblemPositionId() {
		return problemPositionId;
	}
	public void setProblemPositionId(String problemPositionId) {
		this.problemPositionId = problemPositionId;
	}
	public String getProblemTopItemId() {
		return problemTopItemId;
	}
	public void setProblemTopItemId(String problemTopItemId) {
		this.problemTopItemId = problemTopItemId;
	}
	public String getProblemItemId() {
		return problemItemId;
	}
	public void setProblemItemId(String problemItemId) {
		this.problemItemId = problemItemId;
	}
	public String getProblemDescId() {
		return problemDescId;
	}
	public void setProblemDescId(String problemDescId) {
		this.problemDescId = problemDescId;
	}
	public String getProblemRemark() {
		return problemRemark;
	}
	public void setProblemRemark(String problemRemark) {
		this.problemRemark = problemRemark;
	}
	public String getRoomTypeDiagramId() {
		return roomTypeDiagramId;
	}
	public void setRoomTypeDiagramId(String roomTypeDiagramId) {
		this.roomTypeDiagramId = roomTypeDiagramId;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	public String getContractorId() {
		return contractorId;
	}
	public void setContractorId(String contractorId) {
		this.contractorId = contractorId;
	}
	public String getResponsibleCompanyId() {
		return responsibleCompanyId;
	}
	public void setResponsibleCompanyId(String responsibleCompanyId) {
		this.responsibleCompanyId = responsibleCompanyId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRegistDate() {
		return registDate;
	}
	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}
	public String getDispatchDate() {
		return dispatchDate;
	}
	public void setDispatchDate(String dispatchDate) {
		this.dispatchDate = dispatchDate;
	}
	public String getRepairDate() {
		return repairDate;
	}
	public void setRepairDate(String repairDate) {
		this.repairDate = repairDate;
	}
	public String getReviewDate() {
		return reviewDate;
	}
	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}
	public String getSentBackDate() {
		return sentBackDate;
	}
	public void setSentBackDate(String sentBackDate) {
		this.sentBackDate = sentBackDate;
	}
	public String getSentBackTime() {
		return sentBackTime;
	}
	public void setSentBackTime(String sentBackTime) {
		this.sentBackTime = sentBackTime;
	}
	public String getInvalidDate() {
		return invalidDate;
	}
	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}
	public String getCloseDate() {
		return closeDate;
	}
	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
	public String getEmergencyDegree() {
		return emergencyDegree;
	}
	public void setEmergencyDegree(String emergencyDegree) {
		this.emergencyDegree = emergencyDegree;
	}
	
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}



	/**
	 * Returns six counts indexed 0 to 5, in order: OP_SEND or OP_SENT_BACK, then OP_REFORM,
	 * OP_REFORMED, OP_PASS, OP_BLANK_OUT and OP_CLOSE_ABNORMAL. A null list yields null rather
	 * than zeros, and an empty list yields six zeros.
	 */
	public static int[] countByStatus(List<ProblemEntity> entitys, String  ptid, String itid){
		if(entitys == null ){
			return null;
		}
		
		int[] numOfStatus = new int[6];
		
		// Elements are dereferenced without a null check, so the list must hold no null entries.
		for(ProblemEntity entity : entitys){
			
			// TextUtils.isEmpty treats null and "" alike, so an empty ptid turns off the position
			// filter; a non-empty ptid keeps only records whose problemPositionId equals it
			// exactly.
			if(!TextUtils.isEmpty(ptid) && !ptid.equals(entity.getProblemPositionId()))
			{
				continue;
			}
			
			// The same rule applies to itid against problemTopItemId; a record must pass both
			// filters to be counted.
			if(!TextUtils.isEmpty(itid) && !itid.equals(entity.getProblemTopItemId()))
			{
				continue;
			}
			
			String status = entity.getStatus();
			
			// Example: with both filters empty and statuses OP_SEND, OP_SENT_BACK and OP_PASS, the
			// result is {2, 0, 0, 1, 0, 0}. A status that matches none of the constants, including
			// null, is skipped without error, and each record adds to at most one slot.
			if(OP_SEND.equals(status) || OP_SENT_BACK.equals(status)){
				numOfStatus[0] += 1;
			}else if(OP_REFORM.equals(status)){
				numOfStatus[1] += 1;
			}else if(OP_REFORMED.equals(status)){	
				numOfStatus[2] += 1;
			}else if(OP_PASS.equals(status)){
				numOfStatus[3] += 1;
			}else if(OP_BLANK_OUT.equals(status)){
				numOfStatus[4] += 1;
			}else if(OP_CLOSE_ABNORMAL.equals(status)){
				numOfStatus[5] += 1;
			}
		}
		return numOfStatus;
	}

	
	/**
	 * 获取参数
	 * @param url url
	 * @param entitys 问题集合
	 * @param ptid 问题的位置id，如果为空则查询全部，不为空则查询该位置下面的问题 
	 * @param itid  问题的检查项id，如果为空则查询全部，不为空则查询该检查项下面的问题 
	 * @return URL
	 */
	public static String getUrl(String url, List<ProblemEntity> entitys, String ptid, String itid){
		// Same as the five-argument form with showRow false, which in turn passes showAbnormal
		// false.
		return getUrl(url, entitys, ptid, itid, false);
	}
	
	/**
	 * 获取参数
	 * @param url url
	 * @param entitys 问题集合
	 * @param ptid 问题的位置id，如果为空则查询全部，不为空则查询该位置下面的问题 
	 * @param itid  问题的检查项id，如果为空则查询全部，不为空则查询该检查项下面的问题 
	 * @param showRow 是否定位行
	 * @return URL
	 */
	public static String getUrl(String url, List<ProblemEntity> entitys, String ptid, String itid, boolean showRow){
		// Delegates with showAbnormal set to false.
		return getUrl(url, entitys, ptid, itid, showRow, false);
	}
	
	/**
	 * 获取参数
	 * @param url url
	 * @param entitys 问题集合
	 * @param ptid 问题的位置id，如果为空则查询全部，不为空则查询该位置下面的问题 
	 * @param itid  问题的检查项id，如果为空则查询全部，不为空则查询该检查项下面的问题 
	 * @param showRow 是否定位行
	 * @param showAbnormal 是否定位异常问题
	 * @return URL
	 */
	public static String getUrl(String url, List<ProblemEntity> entitys, String ptid, String itid, boolean showRow, boolean showAbnormal){
		// The counts use the same ptid and itid filters, so the parameters describe only the
		// filtered records.
		int[] countByStatus = ProblemEntity.countByStatus(entitys, ptid, itid);
		// When entitys is null the url comes back unchanged with no parameters; otherwise a '?' is
		// always appended, so the base url must not already carry a query string.
		if(countByStatus != null){
			// Example: url "list.html", counts {2, 0, 0, 1, 0, 0}, showRow true and showAbnormal
			// false give
			// "list.html?send=2&modify=0&modifyed=0&pass=1&blackout=0&abnormal=0&showRow=true&showAbnormal=false";
			// no value is encoded, and each one is only digits or true or false.
			url += "?send=" + countByStatus[0]
				+ "&modify=" + countByStatus[1]
				+ "&modifyed=" + countByStatus[2]
				+ "&pass=" + countByStatus[3]
				+ "&blackout=" + countByStatus[4]
				+ "&abnormal=" + countByStatus[5]
				+ "&showRow=" + showRow
				+ "&showAbnormal=" + showAbnormal;
		}
		return url;
	}

	@Override
	public String toString() {
		// Prints only ids, status and operation; dates, coordinate and company fields are left
		// out.
		return "ProblemEntity [id=" + id + ", problemPositionId=" + problemPositionId + ", problemTopItemId=" + problemTopItemId + ", problemItemId=" + problemItemId + ", problemDescId=" + problemDescId
				+ ", status=" + status + ", operation=" + operation + "]";
	}
	

}
