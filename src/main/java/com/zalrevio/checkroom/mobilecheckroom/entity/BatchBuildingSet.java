/*
 * Groups four lists parsed from one JSON object (batches, building floors, building units and
 * batch buildings), each under the snake_case key on its getter and setter. The set only holds the
 * lists and does no matching by id between their entries.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 批次列表集合
 *
 */
public class BatchBuildingSet {
	/**
	 * Each list starts empty and each getter returns the stored list itself, so callers can add to
	 * it; a setter swaps in the caller's list, null included.
	 */
	private List<CheckRoomBatch> checkRoomBatchList = new ArrayList<>();
	private List<BuildingFloor> buildingFloorList = new ArrayList<>();
	private List<BuildingUnit> buildingUnitList = new ArrayList<>();
	private List<BatchBuilding> batchBuildingList = new ArrayList<>();

	@JSONField(name ="checkroom_batch")
	public List<CheckRoomBatch> getCheckRoomBatchList() {
		return checkRoomBatchList;
	}
	@JSONField(name ="checkroom_batch")
	public void setCheckRoomBatchList(List<CheckRoomBatch> checkRoomBatchList) {
		this.checkRoomBatchList = checkRoomBatchList;
	}

	@JSONField(name ="building_floor")
	public List<BuildingFloor> getBuildingFloorList() {
		return buildingFloorList;
	}
	@JSONField(name ="building_floor")
	public void setBuildingFloorList(List<BuildingFloor> buildingFloorList) {
		this.buildingFloorList = buildingFloorList;
	}

	@JSONField(name ="building_unit")
	public List<BuildingUnit> getBuildingUnitList() {
		return buildingUnitList;
	}
	@JSONField(name ="building_unit")
	public void setBuildingUnitList(List<BuildingUnit> buildingUnitList) {
		this.buildingUnitList = buildingUnitList;
	}

	@JSONField(name ="batch_building")
	public List<BatchBuilding> getBatchBuildingList() {
		return batchBuildingList;
	}
	@JSONField(name ="batch_building")
	public void setBatchBuildingList(List<BatchBuilding> batchBuildingList) {
		this.batchBuildingList = batchBuildingList;
	}

}
