/*
 * Links a room type to a position through roomTypeId and positionId, with its own id. The room
 * type key here is room_type_id, while RoomTypeDiagramPartition uses roomtype_id, so the two
 * classes expect differently spelled keys.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

//房型部位
public class RoomTypePostition {
	private String id;
	private String roomTypeId;
	private String positionId;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name = "room_type_id")
	public String getRoomTypeId() {
		return roomTypeId;
	}
	@JSONField(name = "room_type_id")
	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}
	@JSONField(name = "position_id")
	public String getPositionId() {
		return positionId;
	}
	@JSONField(name = "position_id")
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	
}
