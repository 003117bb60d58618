/*
 * Holds the reference lists (contractors, stages, stage check items, descriptions, ranges, room
 * types, room-type stages, room-type partitions and satisfaction dimensions) that fastjson writes
 * to and reads from one JSON object. Each list property has a getter and a setter annotated with
 * the same snake_case key, so serializing and then parsing uses matching keys. Lists start empty
 * and are handed out by reference, so callers can fill them in place through the getters.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础资料集合
 */
public class BaseDataSet {
    /**
     * Every list starts as an empty ArrayList, so a new set serializes each key as an empty array
     * and each getter returns a usable list before any setter runs; a setter given null replaces
     * that default with null.
     */
    private List<ProjectContractor> contractorList = new ArrayList<>();        //签约单位信息
    private List<Position> positionList = new ArrayList<>();        //阶段信息
    private List<PositionCheckItem> positionCheckItemList = new ArrayList<>();//阶段验房项
    private List<CheckItemDesc> checkItemDescList = new ArrayList<>();        //描述项
    private List<ConstructionRange> constructionRangeList = new ArrayList<>();//范围项
    private List<RoomType> roomTypeList = new ArrayList<>();        //户型信息
    private List<RoomTypePostition> roomTypePostitionList = new ArrayList<>();//户型阶段信息
    private List<RoomTypeDiagramPartition> roomTypeDiagramPartitionList = new ArrayList<>();//户型分区
    private List<SatisfactionDimension> SatisfactionDimensionList = new ArrayList<>();//满意度维度


    /**
     * The JSON key comes from this annotation, not from the field name contractorList; changing
     * the key on only the getter or only the setter would make written JSON and parsed JSON
     * disagree.
     */
    @JSONField(name = "project_contractor")
    public List<ProjectContractor> getProjectContractorList() {
        // Returns the stored list itself rather than a copy, so adding to it changes this set.
        return contractorList;
    }

    @JSONField(name = "satisfaction_dimension")
    public List<SatisfactionDimension> getSatisfactionDimensionList() {
        return SatisfactionDimensionList;
    }

    @JSONField(name = "satisfaction_dimension")
    public void setSatisfactionDimensionList(List<SatisfactionDimension> satisfactionDimensionList) {
        // Assigns the field without this, which works only because the parameter differs from
        // SatisfactionDimensionList in case; giving the parameter exactly the field's name would
        // make the line assign the parameter to itself.
        SatisfactionDimensionList = satisfactionDimensionList;
    }

    @JSONField(name = "project_contractor")
    public void setProjectContractorList(List<ProjectContractor> contractorList) {
        this.contractorList = contractorList;
    }

    @JSONField(name = "position")
    public List<Position> getPositionList() {
        return positionList;
    }

    @JSONField(name = "position")
    public void setPositionList(List<Position> positionList) {
        this.positionList = positionList;
    }

    @JSONField(name = "position_checkitem")
    public List<PositionCheckItem> getPositionCheckItemList() {
        return positionCheckItemList;
    }

    @JSONField(name = "position_checkitem")
    public void setPositionCheckItemList(List<PositionCheckItem> positionCheckItemList) {
        this.positionCheckItemList = positionCheckItemList;
    }

    @JSONField(name = "check_item_desc")
    public List<CheckItemDesc> getCheckItemDescList() {
        return checkItemDescList;
    }

    @JSONField(name = "check_item_desc")
    public void setCheckItemDescList(List<CheckItemDesc> checkItemDescList) {
        this.checkItemDescList = checkItemDescList;
    }

    @JSONField(name = "construction_range")
    public List<ConstructionRange> getConstructionRangeList() {
        return constructionRangeList;
    }

    @JSONField(name = "construction_range")
    public void setConstructionRangeList(List<ConstructionRange> constructionRangeList) {
        this.constructionRangeList = constructionRangeList;
    }

    @JSONField(name = "room_type")
    public List<RoomType> getRoomTypeList() {
        return roomTypeList;
    }

    @JSONField(name = "room_type")
    public void setRoomTypeList(List<RoomType> roomTypeList) {
        this.roomTypeList = roomTypeList;
    }

    @JSONField(name = "room_type_position")
    public List<RoomTypePostition> getRoomTypePostitionList() {
        return roomTypePostitionList;
    }

    @JSONField(name = "room_type_position")
    public void setRoomTypePostitionList(List<RoomTypePostition> roomTypePostitionList) {
        this.roomTypePostitionList = roomTypePostitionList;
    }

    /**
     * The key is roomtype_diagram_partition, with no underscore between room and type, unlike
     * room_type and room_type_position, so JSON must use it exactly as written.
     */
    @JSONField(name = "roomtype_diagram_partition")
    public List<RoomTypeDiagramPartition> getRoomTypeDiagramPartitionList() {
        return roomTypeDiagramPartitionList;
    }

    @JSONField(name = "roomtype_diagram_partition")
    public void setRoomTypeDiagramPartitionList(List<RoomTypeDiagramPartition> roomTypeDiagramPartitionList) {
        this.roomTypeDiagramPartitionList = roomTypeDiagramPartitionList;
    }
}
