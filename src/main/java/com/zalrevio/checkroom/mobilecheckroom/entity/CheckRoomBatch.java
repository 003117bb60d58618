/*
 * Describes one inspection batch with its project, type, closed flag and sort order. Batch and
 * project ids and names map to snake_case keys through annotations on their accessors, while type,
 * isClosed and sort have no annotation and use their bean property names.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 验房批次
 */
public class CheckRoomBatch{
    private String batchId;
    private String batchName;
    private String projectId;
    private String projectName;
    private String type;
    /**
     * Plain int, so it is 0 when unset or when the JSON lacks the property.
     */
    private int isClosed;//是否关闭
    private int sort;

    public int getIsClosed() {
        return isClosed;
    }
    public void setIsClosed(int isClosed) {
        this.isClosed = isClosed;
    }

    @JSONField(name ="batch_id" )
    public String getBatchId() {
        return batchId;
    }
    @JSONField(name ="batch_id" )
    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    @JSONField(name ="batch_name" )
    public String getBatchName() {
        return batchName;
    }
    @JSONField(name ="batch_name" )
    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    @JSONField(name ="project_id" )
    public String getProjectId() {
        return projectId;
    }
    @JSONField(name ="project_id" )
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @JSONField(name ="project_name" )
    public String getProjectName() {
        return projectName;
    }
    @JSONField(name ="project_name" )
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Plain int with no annotation, so 0 when absent, and batches without a sort value all share
     * 0.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Prints batch, project, type and sort but leaves out isClosed, so the closed flag does not
     * appear in log lines built from this method.
     */
    @Override
    public String toString() {
        return "CheckRoomBatch [batchId=" + batchId + ", batchName=" + batchName + ", projectId="
                + projectId + ", projectName=" + projectName + ", type=" + type + ", sort=" + sort
                + "]";
    }
}
