/*
 * Records one delivery rejection for a room, stored as a row of batch_room_delivery_rejection and
 * mapped to JSON through field annotations that reuse the column names. The room link is a plain
 * text batchRoomId with no declared relation. The id has no JSONField, so fastjson names it after
 * its property.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "batch_room_delivery_rejection")
public class BatchRoomDeliveryRejection {
	
	/**
	 * The database does not generate this key, so it must be assigned before saving.
	 */
	@Id(column = "id")
    @NoAutoIncrement 
	private String id;
	
	/**
	 * Holds a room id as text; rejections for one room are found by matching this value.
	 */
	@Column(column = "batch_room_id")
    @JSONField(name="batch_room_id")
	private String batchRoomId;
	
	@Column(column = "reason")
    @JSONField(name="reason")
	private String reason;
	
	@Column(column = "remark")
    @JSONField(name="remark")
	private String remark;
	
	@Column(column = "created_on")
    @JSONField(name="created_on")
	private String createdOn;
	
	@Column(column = "created_by_name")
    @JSONField(name="created_by_name")
	private String createdByName;
	
	/**
	 * A String, unlike the int flags in BatchRoom, so checks against it need string equality; the
	 * default 0 is declared only on the column, while the Java field itself starts as null.
	 */
	@Column(column = "is_local",defaultValue="0")
    @JSONField(name="is_local")
	private String isLocal;

	public String getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(String isLocal) {
		this.isLocal = isLocal;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getBatchRoomId() {
		return batchRoomId;
	}

	public void setBatchRoomId(String batchRoomId) {
		this.batchRoomId = batchRoomId;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	
	

}
