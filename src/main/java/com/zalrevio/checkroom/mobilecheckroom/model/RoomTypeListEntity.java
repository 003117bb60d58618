/*
 * Pairs an id with a list of position strings, both set and read by plain accessors and null until
 * set.
 */
package com.zalrevio.checkroom.mobilecheckroom.model;

import java.util.List;

/**
 * 户型图标注位置
 */
public class RoomTypeListEntity{

	private String id;
	private List<String> positionList;
	
	public List<String> getPositionList()
	{
		return positionList;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setPositionList(List<String> positionList)
	{
		this.positionList = positionList;
	}
}
