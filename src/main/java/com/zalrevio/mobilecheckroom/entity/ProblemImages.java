/*
 * Maps an image attached to a problem, both as a row of problem_images and as a JSON object; each
 * field's @JSONField name equals its column name. Every image keeps a remote imgUrl and an
 * imgLocalpath as independent fields, and nothing here fills or syncs one from the other. The sort
 * field is an int, so a missing value reads as 0.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="problem_images")
public class ProblemImages {

	@Id(column="id")
	@NoAutoIncrement
	private String id;
	/**
	 * Holds the problem id as a plain string; no foreign-key constraint is declared.
	 */
	@JSONField(name="problem_id")
	@Column(column="problem_id")
	private String problemId;
	
	@JSONField(name="img_url")
	@Column(column="img_url")
	private String imgUrl;
	
	@JSONField(name="img_localpath")
	@Column(column="img_localpath")
	private String imgLocalpath;
	
	/**
	 * The image records its batch building id next to its problem id.
	 */
	@JSONField(name="batch_building_id")
	@Column(column="batch_building_id")
	private String batchBuildingId;
	
	@JSONField(name="sort")
	@Column(column="sort")
	private int sort;
	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProblemId() {
		return problemId;
	}

	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgLocalpath() {
		return imgLocalpath;
	}

	public void setImgLocalpath(String imgLocalpath) {
		this.imgLocalpath = imgLocalpath;
	}

	public String getBatchBuildingId() {
		return batchBuildingId;
	}

	public void setBatchBuildingId(String batchBuildingId) {
		this.batchBuildingId = batchBuildingId;
	}

	@Override
	public String toString() {
		// Lists all six fields.
		return "ProblemImages [id=" + id + ", problemId=" + problemId
				+ ", imgUrl=" + imgUrl + ", imgLocalpath=" + imgLocalpath
				+ ", batchBuildingId=" + batchBuildingId + ", sort=" + sort
				+ "]";
	}
}
