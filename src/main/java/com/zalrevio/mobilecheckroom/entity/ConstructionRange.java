/*
 * Maps a row of construction_range that ties a contractor to a building and a check item, with the
 * contractor's name stored next to the ids. Column names come from the field annotations and JSON
 * names from @JSONField on the accessors; both use the same snake_case keys.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="construction_range")
public class ConstructionRange {
	
	@Id(column="id")
	@NoAutoIncrement
	private String id;
	@Column(column="contractor_id")
    private String contractorId;
	@Column(column="building_id")
	private String buildingId;
	@Column(column="item_id")
    private String itemId;
	
	/**
	 * Kept beside contractorId, so reading a row gives the name without joining another table.
	 */
	@Column(column="contractor_name")
	private String contractorName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name="contractor_id")
	public String getContractorId() {
		return contractorId;
	}
	@JSONField(name="contractor_id")
	public void setContractorId(String contractorId) {
		this.contractorId = contractorId;
	}
	@JSONField(name="building_id")
	public String getBuildingId() {
		return buildingId;
	}
	@JSONField(name="building_id")
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	@JSONField(name="item_id")
	public String getItemId() {
		return itemId;
	}
	@JSONField(name="item_id")
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	@JSONField(name="contractor_name")
	public String getContractorName() {
		return contractorName;
	}
	@JSONField(name="contractor_name")
	public void setContractorName(String contractorName) {
		this.contractorName = contractorName;
	}
	
	
}
