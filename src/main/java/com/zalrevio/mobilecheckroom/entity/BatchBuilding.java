/*
 * Describes one building inside a check batch and is stored as a row of the batch_building table
 * through xUtils DbUtils annotations on its fields. The batch, building, type and data timestamp
 * values carry JSONField keys on their accessors. The id, download flags, download timestamp and
 * sort have no JSON annotation, so fastjson names them after their bean properties. toString
 * prints all ten fields.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "batch_building")
public class BatchBuilding {
    /**
     * The primary key is not generated by the database, so id must be set before the row is saved;
     * duplicate ids clash on the key.
     */
    @Id(column = "id")
    @NoAutoIncrement 
    private String id;
    @Column(column = "batch_id")
    private String batchId;
    @Column(column = "batch_type")
    private String batchType;
    @Column(column = "building_id")
    private String buildingId;
    @Column(column = "building_name")
    private String buildingName;
    @Column(column = "data_timestamp")
    private String dataTimestamp;
    /**
     * The column defaults to 0, and an unset Java int is also 0, so a new object and a fresh row
     * agree.
     */
    @Column(column = "is_downloaded",defaultValue="0")
    private int isDownLoaded;
    /**
     * Same int-with-default-0 pattern as isDownLoaded.
     */
    @Column(column = "is_has_update",defaultValue="0")
    private int isHasUpdate;
    /**
     * Stored in column download_timestamp but exposed to JSON under the property name
     * downloadTimesSamp, since this accessor pair has no JSONField.
     */
    @Column(column = "download_timestamp")
    private String downloadTimesSamp;
    /**
     * Plain int column with no default; unset objects save 0.
     */
    @Column(column = "sort")
    private int sort;

    
	public String getDownloadTimesSamp() {
		return downloadTimesSamp;
	}
	public void setDownloadTimesSamp(String downloadTimesSamp) {
		this.downloadTimesSamp = downloadTimesSamp;
	}
	public int getIsDownLoaded() {
		return isDownLoaded;
	}
	public void setIsDownLoaded(int isDownLoaded) {
		this.isDownLoaded = isDownLoaded;
	}
	public int getIsHasUpdate() {
		return isHasUpdate;
	}
	public void setIsHasUpdate(int isHasUpdate) {
		this.isHasUpdate = isHasUpdate;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name="batch_id")
	public String getBatchId() {
		return batchId;
	}
	@JSONField(name="batch_id")
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	@JSONField(name="building_id")
	public String getBuildingId() {
		return buildingId;
	}
	@JSONField(name="building_id")
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	@JSONField(name="building_name")
	public String getBuildingName() {
		return buildingName;
	}
	@JSONField(name="building_name")
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	@JSONField(name="data_timestamp")
	public String getDataTimestamp() {
		return dataTimestamp;
	}
	@JSONField(name="data_timestamp")
	public void setDataTimestamp(String dataTimestamp) {
		this.dataTimestamp = dataTimestamp;
	}
	
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	@JSONField(name="batch_type")
	public String getBatchType() {
		return batchType;
	}
	@JSONField(name="batch_type")
	public void setBatchType(String batchType) {
		this.batchType = batchType;
	}
	/**
	 * Includes every field, so the downloaded and update flags show up in logs alongside the
	 * identifying ids.
	 */
	@Override
	public String toString() {
		return "BatchBuilding [id=" + id + ", batchId=" + batchId
				+ ", batchType=" + batchType + ", buildingId=" + buildingId
				+ ", buildingName=" + buildingName + ", dataTimestamp="
				+ dataTimestamp + ", isDownLoaded=" + isDownLoaded+ ", isHasUpdate=" + isHasUpdate+ ", downloadTimesSamp=" + downloadTimesSamp+ ", sort=" + sort+ "]";
	}
}
