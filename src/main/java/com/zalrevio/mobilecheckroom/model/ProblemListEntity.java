/*
 * Holds one entry of a problem list: ids for the problem, its position, check item and top check
 * item, int x and y coordinates, a layout image id, image ids, a status, a tempId and an isLocal
 * value. It is Serializable and offers only plain accessors, with no validation and no defaults
 * beyond Java's null and 0.
 */
package com.zalrevio.mobilecheckroom.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问题列表
 */
public class ProblemListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	/** 问题ID */
	private String problemId;

	/** 问题位置信息 */
	private String positionId;
	/** 问题项信息 */
	private String checkItemId;
	/** 宽坐标 */
	private int x;
	/** 高坐标 */
	private int y;
	/** 户型 */
	private String layoutImageId;
	/** 保存问题详情中的异常图片id */
	private List<String> problemImages;
	/** 问题状态 */
	private String problemStatus;
	/** 暂时用于记录问题定位的检查项ID */
	private String topCheckItemId;
	
	private String tempId;
	
	private int isLocal;
	
	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public String getTopCheckItemId()
	{
		return topCheckItemId;
	}

	public void setTopCheckItemId(String topCheckItemId)
	{
		this.topCheckItemId = topCheckItemId;
	}

	public String getPositionId()
	{
		return positionId;
	}

	public void setPositionId(String positionId)
	{
		this.positionId = positionId;
	}

	public String getCheckItemId()
	{
		return checkItemId;
	}

	public void setCheckItemId(String checkItemId)
	{
		this.checkItemId = checkItemId;
	}

	public String getProblemId()
	{
		return problemId;
	}

	public void setProblemId(String problemId)
	{
		this.problemId = problemId;
	}

	/**
	 * Coordinates are ints here, so a float coordinate must be narrowed before it is stored, and
	 * any fraction is dropped.
	 */
	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public String getLayoutImageId()
	{
		return layoutImageId;
	}

	public void setLayoutImageId(String layoutImageId)
	{
		this.layoutImageId = layoutImageId;
	}

	public List<String> getProblemImages()
	{
		return problemImages;
	}

	/**
	 * Keeps the caller's list reference rather than a copy; for Java serialization, the list
	 * object passed in must itself be serializable.
	 */
	public void setProblemImages(List<String> problemImages)
	{
		this.problemImages = problemImages;
	}

	public String getProblemStatus()
	{
		return problemStatus;
	}

	public void setProblemStatus(String problemStatus)
	{
		this.problemStatus = problemStatus;
	}

}
