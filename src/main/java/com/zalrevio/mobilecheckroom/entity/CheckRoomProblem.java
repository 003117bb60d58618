/*
 * Holds one recorded problem, both as a row of checkroom_problem and as the matching JSON object.
 * Each field is annotated for the xUtils column and for the fastjson key, and the two use the same
 * snake_case name. The record refers to its batch, batch room, project, building, room, position,
 * check item and description only by string ids, and places itself on a diagram through
 * roomtypeDiagramId and coordinate. Every date is kept as the plain string received, with no
 * parsing or checking, so ordering or comparing dates depends entirely on the string format the
 * source supplies.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="checkroom_problem")
public class CheckRoomProblem {
	
	@Id(column="id")
	@NoAutoIncrement
	private String id;
	/**
	 * Only the id of the batch room is stored, and no link to another table is declared here.
	 */
	@JSONField(name="batch_room_id")
	@Column(column="batch_room_id")
	private String batchRoomId;
	@JSONField(name="batch_id")
	@Column(column="batch_id")
	private String batchId;
	@JSONField(name="proj_id")
	@Column(column="proj_id")
	private String projId;
	
	@JSONField(name="building_id")
	@Column(column="building_id")
	private String buildingId;
	
	@JSONField(name="room_id")
	@Column(column="room_id")
	private String roomId;
	
	@JSONField(name="position_id")
	@Column(column="position_id")
	private String positionId;
	
	@JSONField(name="item_id")
	@Column(column="item_id")
	private String itemId;
	
	@JSONField(name="desc_id")
	@Column(column="desc_id")
	private String descId;
	
	@JSONField(name="remark")
	@Column(column="remark")
	private String remark;
	
	@JSONField(name="roomtype_diagram_id")
	@Column(column="roomtype_diagram_id")
	private String roomtypeDiagramId;
	
	/**
	 * Free-form text that locates the problem on the diagram named by roomtypeDiagramId; nothing
	 * here parses it or enforces a format.
	 */
	@JSONField(name="coordinate")
	@Column(column="coordinate")
	private String coordinate;
	
	/**
	 * Both the contractor and the responsible company are stored as bare ids, with no names kept
	 * alongside them.
	 */
	@JSONField(name="contractor_id")
	@Column(column="contractor_id")
	private String contractorId;
	
	@JSONField(name="responsible_company_id")
	@Column(column="responsible_company_id")
	private String responsibleCompanyId;
	
	/**
	 * Status is a String, so whatever values the data source uses are stored and returned
	 * unchecked.
	 */
	@JSONField(name="status")
	@Column(column="status")
	private String status;
	
	/**
	 * This and the other *_date fields are Strings, so a key missing from the JSON leaves null
	 * rather than causing a parse failure.
	 */
	@JSONField(name="regist_date")
	@Column(column="regist_date")
	private String registDate;
	
	@JSONField(name="dispatch_date")
	@Column(column="dispatch_date")
	private String dispatchDate;
	
	@JSONField(name="repair_date")
	@Column(column="repair_date")
	private String repairDate;
	
	@JSONField(name="sent_back_date")
	@Column(column="sent_back_date")
	private String sentBackDate;
	
	/**
	 * The only int among the lifecycle fields. A missing JSON value leaves 0, so an absent value
	 * cannot be told apart from a real 0.
	 */
	@JSONField(name="sent_back_time")
	@Column(column="sent_back_time")
	private int sentBackTime;
	
	@JSONField(name="invalid_date")
	@Column(column="invalid_date")
	private String invalidDate;
	
	@JSONField(name="review_date")
	@Column(column="review_date")
    private String reviewDate;
	
	@JSONField(name="top_item_id")
	@Column(column="top_item_id")
	private String TopItemId;
	
	@JSONField(name="close_date")
	@Column(column="close_date")
	private String closeDate;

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

	/**
	 * Mapped like the other annotated fields even though it is declared after the accessors.
	 */
	@JSONField(name="emergency_degree")
	@Column(column="emergency_degree")
	private String emergencyDegree;
	
	public String getEmergencyDegree() {
		return emergencyDegree;
	}

	public void setEmergencyDegree(String emergencyDegree) {
		this.emergencyDegree = emergencyDegree;
	}

	@Override
	public String toString() {
		// Concatenates every field, including emergencyDegree, and any null field prints as
		// "null".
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
