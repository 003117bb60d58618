/*
 * Stores one satisfaction score for one dimension of a room in a batch, both as a row of
 * room_satisfaction_value and as JSON; each field's JSON name equals its column name. The batch,
 * batch building and batch room ids are plain strings, and no constraint is declared between them.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="room_satisfaction_value")
public class RoomSatisfactionValue {

	/**
	 * Assigned by the caller rather than generated; its JSON key is the field name "id".
	 */
	@Id(column="id")
	@NoAutoIncrement
	private String id;
	
	@JSONField(name="dimension_id")
	@Column(column="dimension_id")
	private String dimensionId;
	
	/**
	 * Stored as an int, so a missing JSON value reads as 0 and cannot be told apart from a real
	 * score of 0.
	 */
	@JSONField(name="value")
	@Column(column="value")
	private int value;
	
	@JSONField(name="batch_id")
	@Column(column="batch_id")
	private String batchId;
	
	@JSONField(name="batch_building_id")
	@Column(column="batch_building_id")
	private String batchBuildingId;
	
	@JSONField(name="batch_room_id")
	@Column(column="batch_room_id")
	private String batchRoomId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getBatchBuildingId() {
		return batchBuildingId;
	}

	public void setBatchBuildingId(String batchBuildingId) {
		this.batchBuildingId = batchBuildingId;
	}

	public String getBatchRoomId() {
		return batchRoomId;
	}

	public void setBatchRoomId(String batchRoomId) {
		this.batchRoomId = batchRoomId;
	}
	
	
}
