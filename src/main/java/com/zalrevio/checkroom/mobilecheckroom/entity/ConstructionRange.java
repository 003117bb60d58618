/*
 * Pairs a contractor id with a building id and a check item id, plus the contractor's name, as a
 * fastjson bean. Unlike CheckRoomProblem, the JSON keys are declared on each getter and setter,
 * while id keeps its plain name.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ConstructionRange {
	private String id;
	
	private String contractorId;
	private String buildingId;
	private String itemId;
	
	private String contractorName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * The getter's annotation names the key on output and the setter's names it on input; changing
	 * only one makes the two directions disagree.
	 */
	@JSONField(name = "contractor_id")
	public String getContractorId() {
		return contractorId;
	}
	@JSONField(name = "contractor_id")
	public void setContractorId(String contractorId) {
		this.contractorId = contractorId;
	}
	@JSONField(name = "building_id")
	public String getBuildingId() {
		return buildingId;
	}
	@JSONField(name = "building_id")
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	@JSONField(name = "item_id")
	public String getItemId() {
		return itemId;
	}
	@JSONField(name = "item_id")
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	@JSONField(name = "contractor_name")
	public String getContractorName() {
		return contractorName;
	}
	@JSONField(name = "contractor_name")
	public void setContractorName(String contractorName) {
		this.contractorName = contractorName;
	}
	
	
}
