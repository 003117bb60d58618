/*
 * Maps one region of a room-type diagram to a position, both as a row of
 * roomtype_diagram_partition and as JSON. Each row ties roomtypeId and diagramId to a coordinate
 * string and a position_id, with an int sort. coordinate and sort have no @JSONField and use their
 * bean names, which equal their column names.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="roomtype_diagram_partition")
public class RoomTypeDiagramPartition {

	/**
	 * Assigned by the caller; not generated by the database.
	 */
	@Id(column="id")
	@NoAutoIncrement
    private String id;
	@Column(column="roomtype_id")
    private String roomtypeId;
	@Column(column="diagram_id")
    private String diagramId;
	/**
	 * Stored as an opaque string; nothing here parses it.
	 */
	@Column(column="coordinate")
    private String coordinate;
	
	@Column(column="position_id")
	private String position_id;
	
	/**
	 * A missing JSON value leaves sort at 0.
	 */
	@Column(column="sort")
	private int sort;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name="roomtype_id")
	public String getRoomtypeId() {
		return roomtypeId;
	}
	@JSONField(name="roomtype_id")
	public void setRoomtypeId(String roomtypeId) {
		this.roomtypeId = roomtypeId;
	}
	@JSONField(name="diagram_id")
	public String getDiagramId() {
		return diagramId;
	}
	@JSONField(name="diagram_id")
	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	@JSONField(name="position_id")
	public String getPosition_id() {
		return position_id;
	}
	@JSONField(name="position_id")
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
