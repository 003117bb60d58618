/*
 * Holds the reference lists (contractors, positions, check items, ranges, room types and related
 * data) that fastjson reads from and writes to a JSON object. Each list has a getter and setter
 * pair, and both methods carry the same @JSONField name, so one snake_case key maps to one list in
 * both directions. The constructor starts every list empty, so a key missing from the payload
 * leaves that list empty rather than null. The setters store whatever list they receive, including
 * null, and the getters hand back the live list, so callers who change it change this set.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class BaseDataSet {
	/**
	 * Published under the project_contractor key through getProjectContractorList and
	 * setProjectContractorList, not under the field's own name, because the JSON names come from
	 * the accessor annotations.
	 */
	private List<ProjectContractor> contractorList;
	private List<Position> positionList;
	private List<PositionCheckItem> positionCheckItemList;
	private List<CheckItemDesc> checkItemDescList;
	private List<ConstructionRange> constructionRangeList;
	private List<RoomType> roomTypeList;
	private List<RoomTypePostition> roomTypePostitionList;
	private List<RoomTypeDiagramPartition> roomTypeDiagramPartitionList;
	private List<SatisfactionDimension> SatisfactionDimensionList;
	/**
	 * Every list starts as an empty ArrayList so callers can iterate or add without a null check
	 * until a setter replaces it.
	 */
	public BaseDataSet(){
		this.contractorList = new ArrayList<ProjectContractor>();
		this.positionList = new ArrayList<Position>();
		this.positionCheckItemList = new ArrayList<PositionCheckItem>();
		this.checkItemDescList = new ArrayList<CheckItemDesc>();
		this.constructionRangeList = new ArrayList<ConstructionRange>();
		this.roomTypeList = new ArrayList<RoomType>();
		this.roomTypePostitionList = new ArrayList<RoomTypePostition>();
		this.roomTypeDiagramPartitionList = new ArrayList<RoomTypeDiagramPartition>();
		this.SatisfactionDimensionList = new ArrayList<SatisfactionDimension>();
	}
	
	
	/**
	 * The getter and setter must keep the same name; if one loses its annotation, that direction
	 * falls back to the property name taken from the method, and reading and writing would use
	 * different keys.
	 */
	@JSONField(name="satisfaction_dimension")
	public List<SatisfactionDimension> getSatisfactionDimensionList() {
		// Returns the list held in the capitalised field, which is the same object stored by the
		// setter below.
		return SatisfactionDimensionList;
	}
	@JSONField(name="satisfaction_dimension")
	public void setSatisfactionDimensionList(
			List<SatisfactionDimension> satisfactionDimensionList) {
		SatisfactionDimensionList = satisfactionDimensionList;
	}
	/**
	 * Key project_contractor; it is not contractor_list.
	 */
	@JSONField(name="project_contractor")
	public List<ProjectContractor> getProjectContractorList() {
		return contractorList;
	}
	@JSONField(name="project_contractor")
	public void setProjectContractorList(List<ProjectContractor> contractorList) {
		this.contractorList = contractorList;
	}
	@JSONField(name="position")
	public List<Position> getPositionList() {
		return positionList;
	}
	@JSONField(name="position")
	public void setPositionList(List<Position> positionList) {
		this.positionList = positionList;
	}
	/**
	 * Key position_checkitem has no underscore between check and item, unlike check_item_desc
	 * below, and must match the payload exactly.
	 */
	@JSONField(name="position_checkitem")
	public List<PositionCheckItem> getPositionCheckItemList() {
		return positionCheckItemList;
	}
	@JSONField(name="position_checkitem")
	public void setPositionCheckItemList(
			List<PositionCheckItem> positionCheckItemList) {
		this.positionCheckItemList = positionCheckItemList;
	}
	@JSONField(name="check_item_desc")
	public List<CheckItemDesc> getCheckItemDescList() {
		return checkItemDescList;
	}
	@JSONField(name="check_item_desc")
	public void setCheckItemDescList(List<CheckItemDesc> checkItemDescList) {
		this.checkItemDescList = checkItemDescList;
	}
	@JSONField(name="construction_range")
	public List<ConstructionRange> getConstructionRangeList() {
		return constructionRangeList;
	}
	@JSONField(name="construction_range")
	public void setConstructionRangeList(
			List<ConstructionRange> constructionRangeList) {
		this.constructionRangeList = constructionRangeList;
	}
	@JSONField(name="room_type")
	public List<RoomType> getRoomTypeList() {
		return roomTypeList;
	}
	@JSONField(name="room_type")
	public void setRoomTypeList(List<RoomType> roomTypeList) {
		this.roomTypeList = roomTypeList;
	}
	/**
	 * The JSON key is spelled room_type_position while the Java type and methods keep their own
	 * spelling; renaming the methods does not change the key as long as the annotation stays.
	 */
	@JSONField(name="room_type_position")
	public List<RoomTypePostition> getRoomTypePostitionList() {
		return roomTypePostitionList;
	}
	@JSONField(name="room_type_position")
	public void setRoomTypePostitionList(
			List<RoomTypePostition> roomTypePostitionList) {
		this.roomTypePostitionList = roomTypePostitionList;
	}
	/**
	 * Key roomtype_diagram_partition joins room and type without an underscore, unlike room_type
	 * above; a mismatch silently leaves this list empty.
	 */
	@JSONField(name="roomtype_diagram_partition")
	public List<RoomTypeDiagramPartition> getRoomTypeDiagramPartitionList() {
		return roomTypeDiagramPartitionList;
	}
	@JSONField(name="roomtype_diagram_partition")
	public void setRoomTypeDiagramPartitionList(
			List<RoomTypeDiagramPartition> roomTypeDiagramPartitionList) {
		this.roomTypeDiagramPartitionList = roomTypeDiagramPartitionList;
	}
}
