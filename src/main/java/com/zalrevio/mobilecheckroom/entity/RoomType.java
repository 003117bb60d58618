/*
 * Describes a room type, both as a row of room_type and as a JSON object. It holds a name, a
 * structure and a fitment standard, plus a diagram referenced by diagramId, diagramUrl and
 * diagramLocalpath. JSON names are set on the accessors; id and name have none and use their bean
 * names, which match their columns anyway. The remote URL and the local path are separate fields,
 * and nothing here derives one from the other.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="room_type")
public class RoomType {

	/**
	 * Assigned by the caller; not generated by the database.
	 */
	@Id(column="id")
	@NoAutoIncrement
    private String id;
	@Column(column="name")
    private String name;
	@Column(column="room_structure")
    private String roomStructure;
	@Column(column="fitment_standard")
    private String fitmentStandard;
	@Column(column="diagram_url")
    private String diagramUrl;
	@Column(column="diagram_localpath")
    private String diagramLocalpath;
	/**
	 * Uses the same column name as the diagramId field in roomtype_diagram_partition.
	 */
	@Column(column="diagram_id")
    private String diagramId;
    
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@JSONField(name="room_structure")
	public String getRoomStructure() {
		return roomStructure;
	}
	@JSONField(name="room_structure")
	public void setRoomStructure(String roomStructure) {
		this.roomStructure = roomStructure;
	}
	@JSONField(name="fitment_standard")
	public String getFitmentStandard() {
		return fitmentStandard;
	}
	@JSONField(name="fitment_standard")
	public void setFitmentStandard(String fitmentStandard) {
		this.fitmentStandard = fitmentStandard;
	}
	@JSONField(name="diagram_url")
	public String getDiagramUrl() {
		return diagramUrl;
	}
	@JSONField(name="diagram_url")
	public void setDiagramUrl(String diagramUrl) {
		this.diagramUrl = diagramUrl;
	}
	
	@JSONField(name="diagram_localpath")
	public String getDiagramLocalpath() {
		return diagramLocalpath;
	}
	@JSONField(name="diagram_localpath")
	public void setDiagramLocalpath(String diagramLocalpath) {
		this.diagramLocalpath = diagramLocalpath;
	}
	
	@JSONField(name="diagram_id")
	public String getDiagramId() {
		return diagramId;
	}
	@JSONField(name="diagram_id")
	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}
	@Override
	public String toString() {
		// Lists all seven fields.
		return "RoomType [id=" + id + ", name=" + name + ", roomStructure="
				+ roomStructure + ", fitmentStandard=" + fitmentStandard
				+ ", diagramUrl=" + diagramUrl + ", diagramLocalpath="
				+ diagramLocalpath + ", diagramId=" + diagramId + "]";
	}
	
	
}
