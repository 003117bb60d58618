/*
 * Describes a room type with a name, a structure and a fitment standard. It refers to its diagram
 * in three ways: diagramId, a remote diagramUrl and a diagramLocalpath. JSON keys are declared on
 * each getter and setter pair, while id and name use their Java names. No field is checked, so any
 * of the three diagram references may be null independently.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

//房型
public class RoomType {
	private String id;
	private String name;
	private String roomStructure;
	private String fitmentStandard;
	private String diagramUrl;
	private String diagramLocalpath;
	/**
	 * Matches the diagram_id key also used by RoomTypeDiagramPartition, which lets a partition be
	 * linked to its room type's diagram by value.
	 */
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
	@JSONField(name = "room_structure")
	public String getRoomStructure() {
		return roomStructure;
	}
	@JSONField(name = "room_structure")
	public void setRoomStructure(String roomStructure) {
		this.roomStructure = roomStructure;
	}
	@JSONField(name = "fitment_standard")
	public String getFitmentStandard() {
		return fitmentStandard;
	}
	@JSONField(name = "fitment_standard")
	public void setFitmentStandard(String fitmentStandard) {
		this.fitmentStandard = fitmentStandard;
	}
	@JSONField(name = "diagram_url")
	public String getDiagramUrl() {
		return diagramUrl;
	}
	@JSONField(name = "diagram_url")
	public void setDiagramUrl(String diagramUrl) {
		this.diagramUrl = diagramUrl;
	}
	@JSONField(name = "diagram_localpath")
	public String getDiagramLocalpath() {
		return diagramLocalpath;
	}
	@JSONField(name = "diagram_localpath")
	public void setDiagramLocalpath(String diagramLocalpath) {
		this.diagramLocalpath = diagramLocalpath;
	}
	@JSONField(name = "diagram_id")
		public String getDiagramId() {
		return diagramId;
	}
	@JSONField(name = "diagram_id")
	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}
	/**
	 * Lists all seven fields.
	 */
	@Override
	public String toString() {
		return "RoomType [id=" + id + ", name=" + name + ", roomStructure="
				+ roomStructure + ", fitmentStandard=" + fitmentStandard
				+ ", diagramUrl=" + diagramUrl + ", diagramLocalpath="
				+ diagramLocalpath + ", diagramId=" + diagramId + "]";
	}
	
	
}
