/*
 * An entity with two mappings: fastjson maps it to snake_case JSON keys through @JSONField, and
 * the xUtils database maps it to the same column names through @Column.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of checkroom_problem_log: one operation (作废, 退回, 非正常关闭...) done on a problem.
 */
@Table(name="checkroom_problem_log")
public class CheckRoomProblemLog {

	@Id(column="id")
	@NoAutoIncrement
	private String id;

	@JSONField(name="checkroom_problem_id")
	@Column(column="checkroom_problem_id")
	private String checkRoomProblemId;

	@JSONField(name="operate_type")
	@Column(column="operate_type")
	private String operateType;

	@JSONField(name="operate_reason")
	@Column(column="operate_reason")
	private String operateReason;

	/**
	 * The creation time is kept as the raw string and is never parsed into a date.
	 */
	@JSONField(name="created_on")
	@Column(column="created_on")
	private String createdOn;

	@JSONField(name="created_by")
	@Column(column="created_by")
	private String createdBy;

	@JSONField(name="batch_building_id")
	@Column(column="batch_building_id")
	private String batchBuildingId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCheckRoomProblemId() {
		return checkRoomProblemId;
	}

	public void setCheckRoomProblemId(String checkRoomProblemId) {
		this.checkRoomProblemId = checkRoomProblemId;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getOperateReason() {
		return operateReason;
	}

	public void setOperateReason(String operateReason) {
		this.operateReason = operateReason;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setBatchBuildingId(String batchBuildingId) {
		this.batchBuildingId = batchBuildingId;
	}
}
