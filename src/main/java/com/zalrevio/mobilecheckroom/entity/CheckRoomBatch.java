/*
 * Maps a batch row of the checkroom_batch table for the xUtils database layer and binds the same
 * object to fastjson, so one instance can be parsed from JSON and then saved locally. The batch,
 * name and project accessors carry snake_case JSON names that match their column names. isClosed,
 * type and sort carry no @JSONField, so their JSON keys follow the bean property names instead.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="checkroom_batch")
public class CheckRoomBatch {

	/**
	 * The key is not generated by the database, so batchId must be set, usually from the parsed
	 * JSON, before the object is saved.
	 */
	@Id(column="batch_id")
	@NoAutoIncrement
    private String batchId;
	@Column(column="batch_name")
    private String batchName;
	/**
	 * The default of 0 applies to the table column; an unset Java int field is also 0, so an unset
	 * batch and a stored 0 read the same.
	 */
	@Column(column="is_closed", defaultValue = "0")
	private int isClosed;
	public int getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * Project id and name are stored side by side, so the name can be read without another lookup.
	 */
	@Column(column="project_id")
    private String projectId;
	@Column(column="project_name")
    private String projectName;
	@Column(column="type")
	private String type;
	@Column(column="sort")
	private int sort;
	
	@JSONField(name="batch_id")
	public String getBatchId() {
		return batchId;
	}
	@JSONField(name="batch_id")
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	@JSONField(name="batch_name")
	public String getBatchName() {
		return batchName;
	}
	@JSONField(name="batch_name")
	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}
	@JSONField(name="project_id")
	public String getProjectId() {
		return projectId;
	}
	@JSONField(name="project_id")
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	@JSONField(name="project_name")
	public String getProjectName() {
		return projectName;
	}
	@JSONField(name="project_name")
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	@Override
	public String toString() {
		// Lists every field except isClosed.
		return "CheckRoomBatch [batchId=" + batchId + ", batchName="
				+ batchName + ", projectId=" + projectId + ", projectName="
				+ projectName + ", type=" + type + ", sort=" + sort + "]";
	}
	
}
