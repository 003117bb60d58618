/*
 * Links one image to a problem through problemId and keeps both an imgUrl and an imgLocalpath for
 * it, along with a batch building id. The JSON keys are declared on the fields. The int sort reads
 * 0 when absent, so images missing that key all share the same ordering value.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ProblemImages {	
	private String id;
	@JSONField(name = "problem_id")
	private String problemId;
	/**
	 * URL and local path are independent fields; either may be null while the other is set.
	 */
	@JSONField(name = "img_url")
	private String imgUrl;
	@JSONField(name = "img_localpath")
	private String imgLocalpath;
	
	@JSONField(name = "batch_building_id")
	private String batchBuildingId;
	
	//排序
	@JSONField(name = "sort")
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
	/**
	 * Covers all six fields.
	 */
	@Override
	public String toString() {
		return "ProblemImages [id=" + id + ", problemId=" + problemId
				+ ", imgUrl=" + imgUrl + ", imgLocalpath=" + imgLocalpath
				+ ", batchBuildingId=" + batchBuildingId + ", sort=" + sort
				+ "]";
	}
	
}
