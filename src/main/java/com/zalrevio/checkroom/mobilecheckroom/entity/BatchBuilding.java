/*
 * Carries one building of an inspection batch: batch and building ids, building name, a data
 * timestamp, download and update flags, a separate download timestamp and a sort order. Only the
 * batch id, building id, building name, data timestamp and batch type carry @JSONField keys;
 * fastjson maps the other properties under their bean property names.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 批次楼栋信息
 */
public class BatchBuilding {
    private String id;
    private String batchId;
    private String batchType;
    private String buildingId;    //楼栋id
    private String buildingName;//楼栋Name
    private String dataTimestamp;
    /**
     * Plain int, so it is 0 when never set or when the parsed JSON lacks the property; the same
     * holds for isHasUpdate and sort.
     */
    private int isDownLoaded;//是否已经下载资料包
    private int isHasUpdate;//是否有更新
    private String downloadTimesSamp;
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

    /**
     * Uses the same batch_id key that CheckRoomBatch uses for its batchId, so both records read
     * their batch id from the same JSON name.
     */
    @JSONField(name = "batch_id")
    public String getBatchId() {
        return batchId;
    }

    @JSONField(name = "batch_id")
    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    @JSONField(name = "building_id")
    public String getBuildingId() {
        return buildingId;
    }

    @JSONField(name = "building_id")
    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    @JSONField(name = "building_name")
    public String getBuildingName() {
        return buildingName;
    }

    @JSONField(name = "building_name")
    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    @JSONField(name = "data_timestamp")
    public String getDataTimestamp() {
        return dataTimestamp;
    }

    @JSONField(name = "data_timestamp")
    public void setDataTimestamp(String dataTimestamp) {
        this.dataTimestamp = dataTimestamp;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @JSONField(name = "batch_type")
    public String getBatchType() {
        return batchType;
    }

    @JSONField(name = "batch_type")
    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    /**
     * Prints all ten fields, flags and sort included, so a log line shows the full record.
     */
    @Override
    public String toString() {
        return "BatchBuilding [id=" + id + ", batchId=" + batchId
                + ", batchType=" + batchType + ", buildingId=" + buildingId + ", buildingName=" + buildingName
                + ", dataTimestamp=" + dataTimestamp + ", isDownLoaded=" + isDownLoaded
                + ", isHasUpdate=" + isHasUpdate + ", downloadTimesSamp=" + downloadTimesSamp
                + ", sort=" + sort + "]";
    }

}
