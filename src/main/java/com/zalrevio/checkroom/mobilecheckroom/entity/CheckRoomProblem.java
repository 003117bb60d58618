/*
 * Holds one recorded inspection problem as a plain bean that fastjson converts to and from JSON
 * objects with snake_case keys. Each annotated field carries its JSON key, so the key
 * batch_room_id fills batchRoomId through setBatchRoomId. A record ties the problem to its batch,
 * project, building, room, position, check item and description ids. It also ties the problem to a
 * diagram and a coordinate on it, and to the contractor and responsible company ids. Every date,
 * the status and the emergency degree are kept as Strings, so nothing here checks or parses their
 * format.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class CheckRoomProblem {
	/**
	 * The field name starts with a capital letter while its accessors use topItemId; the JSON key
	 * for this value is top_item_id.
	 */
	@JSONField(name = "top_item_id")
	private String  TopItemId;
	
	@JSONField(name = "review_date")
	private String reviewDate;
	
	public String getTopItemId() {
		return TopItemId;
	}

	public void setTopItemId(String topItemId) {
		TopItemId = topItemId;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	private String id;
	
	@JSONField(name = "batch_room_id")
	private String batchRoomId;
	
	@JSONField(name = "batch_id")
	private String batchId;
	
	@JSONField(name = "proj_id")
	private String projId;
	
	@JSONField(name = "building_id")
	private String buildingId;
	
	@JSONField(name = "room_id")
	private String roomId;
	
	@JSONField(name = "position_id")
	private String positionId;
	
	@JSONField(name = "item_id")
	private String itemId;
	
	@JSONField(name = "desc_id")
	private String descId;
	
	@JSONField(name = "remark")
	private String remark;
	
	//图纸
	@JSONField(name = "roomtype_diagram_id")
	private String roomtypeDiagramId;
	
	/**
	 * Kept as a single unparsed String; no range or format is enforced by this class.
	 */
	@JSONField(name = "coordinate")
	private String coordinate;
	
	//问题整改责任人id
	@JSONField(name = "contractor_id")
	private String contractorId;
	
	@JSONField(name = "responsible_company_id")
	private String responsibleCompanyId;
	
	//问题状态
	@JSONField(name = "status")   
	private String status;
	
	//问题登记日期
	@JSONField(name = "regist_date")
	private String registDate;
	
	//派发日期
	@JSONField(name = "dispatch_date")
	private String dispatchDate;
	
	//整改日期
	@JSONField(name = "repair_date")
	private String repairDate;
	
	//发回日期
	@JSONField(name = "sent_back_date")
	private String sentBackDate;
	
	//打回次数
	@JSONField(name = "sent_back_time")
	private int sentBackTime;
	
	//作废日期
	@JSONField(name = "invalid_date")
	private String invalidDate;
	
	//关闭日期
	@JSONField(name = "close_date")
	private String closeDate;
	
	//紧急程度
	@JSONField(name = "emergency_degree")
	private String emergencyDegree;
	
	/**
	 * The accessors below only read or assign their field; none validates, trims or rejects null.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}	
	public String getBatchRoomId() {
		return batchRoomId;
	}
	public void setBatchRoomId(String batchRoomId) {
		this.batchRoomId = batchRoomId;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public String getProjId() {
		return projId;
	}
	public void setProjId(String projId) {
		this.projId = projId;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getPositionId() {
		return positionId;
	}
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getDescId() {
		return descId;
	}
	public void setDescId(String descId) {
		this.descId = descId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRoomtypeDiagramId() {
		return roomtypeDiagramId;
	}
	public void setRoomtypeDiagramId(String roomtypeDiagramId) {
		this.roomtypeDiagramId = roomtypeDiagramId;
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
	public String getSentBackDate() {
		return sentBackDate;
	}
	public void setSentBackDate(String sentBackDate) {
		this.sentBackDate = sentBackDate;
	}
	/**
	 * Unlike the String fields, which stay null when their key is missing from the JSON, this int
	 * reads 0 when absent, so 0 cannot be told apart from "not sent".
	 */
	public int getSentBackTime() {
		return sentBackTime;
	}
	public void setSentBackTime(int sentBackTime) {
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
	
	

	/**
	 * Includes all 25 fields, with unset Strings printed as null; a field added to the class must
	 * be added here by hand.
	 */
	@Override
	public String toString() {
		return "CheckRoomProblem [id=" + id + ", batchRoomId=" + batchRoomId
				+ ", batchId=" + batchId + ", projId=" + projId
				+ ", buildingId=" + buildingId + ", roomId=" + roomId
				+ ", positionId=" + positionId + ", itemId=" + itemId
				+ ", descId=" + descId + ", remark=" + remark
				+ ", roomtypeDiagramId=" + roomtypeDiagramId + ", coordinate="
				+ coordinate + ", contractorId=" + contractorId
				+ ", responsibleCompanyId=" + responsibleCompanyId
				+ ", status=" + status + ", registDate=" + registDate
				+ ", dispatchDate=" + dispatchDate + ", repairDate="
				+ repairDate + ", sentBackDate=" + sentBackDate
				+ ", sentBackTime=" + sentBackTime + ", invalidDate="
				+ invalidDate + ", reviewDate=" + reviewDate + ", TopItemId="
				+ TopItemId + ", closeDate=" + closeDate + ", emergencyDegree="
				+ emergencyDegree + "]";
	}
	
	
}
