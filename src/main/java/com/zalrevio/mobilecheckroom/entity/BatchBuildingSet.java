/*
 * Groups the batch-level lists (check batches, floors, units and batch buildings) that fastjson
 * maps to and from four JSON keys. Both accessors of each list carry the same @JSONField name. The
 * constructor starts each list empty, so a key missing from the payload yields an empty list
 * instead of null.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class BatchBuildingSet {
	
    private List<CheckRoomBatch> checkRoomBatchList ;
	
    private List<BuildingFloor> buildingFloorList ;
	
    private List<BuildingUnit> buildingUnitList ;
    
    private List<BatchBuilding> batchBuildingList;
    
    /**
     * Lists start empty so callers can iterate before any setter runs; a setter called with null
     * replaces that guarantee.
     */
    public BatchBuildingSet(){
    	checkRoomBatchList = new ArrayList<CheckRoomBatch>();
    	buildingFloorList = new ArrayList<BuildingFloor>();
    	buildingUnitList = new ArrayList<BuildingUnit>();
    	batchBuildingList = new ArrayList<BatchBuilding>();
    }
    
    /**
     * Key checkroom_batch is written as one word plus batch, not check_room_batch.
     */
    @JSONField(name="checkroom_batch")
	public List<CheckRoomBatch> getCheckRoomBatchList() {
		return checkRoomBatchList;
	}
    @JSONField(name="checkroom_batch")
	public void setCheckRoomBatchList(List<CheckRoomBatch> checkRoomBatchList) {
		this.checkRoomBatchList = checkRoomBatchList;
	}
    @JSONField(name="building_floor")
	public List<BuildingFloor> getBuildingFloorList() {
		return buildingFloorList;
	}
    @JSONField(name="building_floor")
	public void setBuildingFloorList(List<BuildingFloor> buildingFloorList) {
		this.buildingFloorList = buildingFloorList;
	}
    @JSONField(name="building_unit")
	public List<BuildingUnit> getBuildingUnitList() {
		return buildingUnitList;
	}
    @JSONField(name="building_unit")
	public void setBuildingUnitList(List<BuildingUnit> buildingUnitList) {
		this.buildingUnitList = buildingUnitList;
	}
    /**
     * This list holds the BatchBuilding entities stored in the batch_building table.
     */
    @JSONField(name="batch_building")
	public List<BatchBuilding> getBatchBuildingList() {
		return batchBuildingList;
	}
    @JSONField(name="batch_building")
	public void setBatchBuildingList(List<BatchBuilding> batchBuildingList) {
		this.batchBuildingList = batchBuildingList;
	}

}
