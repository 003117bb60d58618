/*
 * Marks one partition of a room type's diagram: roomtypeId and diagramId name the room type and
 * the drawing, and position_id links the partition to a position. The coordinate is held as one
 * unparsed String, and sort is an int ordering value that reads 0 when absent.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

//房型图分区
public class RoomTypeDiagramPartition {
	private String id;
	private String roomtypeId;
	private String diagramId;
	private String coordinate;
	/**
	 * The underscore name carries into the accessors getPosition_id and setPosition_id, which
	 * callers must use.
	 */
	private String position_id;
	private int sort;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name = "roomtype_id")
	public String getRoomtypeId() {
		return roomtypeId;
	}
	@JSONField(name = "roomtype_id")
	public void setRoomtypeId(String roomtypeId) {
		this.roomtypeId = roomtypeId;
	}
	@JSONField(name = "diagram_id")
	public String getDiagramId() {
		return diagramId;
	}
	@JSONField(name = "diagram_id")
	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	@JSONField(name = "position_id")
	public String getPosition_id() {
		return position_id;
	}
	@JSONField(name = "position_id")
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	
}
