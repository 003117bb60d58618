/*
 * Describes one room in an inspection batch: batch, building and room ids, room number, floor,
 * unit and building name, the layout image location both local and remote, several status fields,
 * and lists of diagrams, problems, positions and partitions. It is a Serializable holder with
 * plain accessors, and the list setters store the caller's list reference, so later changes to
 * that list show through the getters. No field has a default, so Strings and lists read null and
 * ints read 0 until set.
 */
package com.zalrevio.mobilecheckroom.model;

import java.io.Serializable;
import java.util.List;

/**
 * 房间对象
 */
public class RoomEntity implements Serializable
{

	/**
	 * Serializing this object also serializes its lists, so each list and every element type it
	 * holds must be serializable, or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	/** 排期批次ID */
	private String batchId;
	/** 排期批次房间ID */
	private String batchRoomId;
	/** 排期批次楼栋ID */
	private String batchBuildingId;
	/** 户型图片本地地址 */
	private String diagramLocalpath;
	/** 户型图片网络地址 */
	private String diagramUrl;
	/** 装修标准 */
	private String fitmentStandard;
	/** 房间类型ID */
	private String roomTypeId;
	/** 楼层 */
	private String floor;
	/** 是否抽检 */
	private int isChecked;
	/** 是否虚拟房间 */
	private int isVirtual;
	/** 房间开启状态 */
	private String openingStatus;
	/** 代表房间复验时间 */
	private String reviewDate;
	/** 代表房间交付状态字段 */
	private String deliveryStatus;
	/** 代表房间交付情况字段 */
	private String deliverySituation;
	/** 房间分区ID */
	private String partitionId;
	/** 户型图数组 */
	private List<DiagramListEntity> diagramList;
	/** 房间ID */
	private String roomId;
	/** 房间号 */
	private String roomNo;
	/** 房间状态 */
	private boolean roomStatus;
	/** 楼栋名 */
	private String buildingName;
	/** 单元 */
	private String unit;

	/** 房间分区位置信息 */
	private List<String> positionIdList;
	/** 问题列表 */
	private List<ProblemListEntity> problemList;
	/** 户型位置信息 */
	private List<String> positionList;
	/** 分区列表 */
	private List<PartitionListEntity> partitionList;


	public String getBatchId()
	{
		return batchId;
	}

	public void setBatchId(String batchId)
	{
		this.batchId = batchId;
	}

	public String getDiagramLocalpath()
	{
		return diagramLocalpath;
	}

	public void setDiagramLocalpath(String diagramLocalpath)
	{
		this.diagramLocalpath = diagramLocalpath;
	}

	public String getDiagramUrl()
	{
		return diagramUrl;
	}

	public void setDiagramUrl(String diagramUrl)
	{
		this.diagramUrl = diagramUrl;
	}

	public String getFitmentStandard()
	{
		return fitmentStandard;
	}

	public void setFitmentStandard(String fitmentStandard)
	{
		this.fitmentStandard = fitmentStandard;
	}

	public String getBatchRoomId()
	{
		return batchRoomId;
	}

	public void setBatchRoomId(String batchRoomId)
	{
		this.batchRoomId = batchRoomId;
	}

	public String getRoomTypeId()
	{
		return roomTypeId;
	}

	public void setRoomTypeId(String roomTypeId)
	{
		this.roomTypeId = roomTypeId;
	}

	public String getFloor()
	{
		return floor;
	}

	public void setFloor(String floor)
	{
		this.floor = floor;
	}

	/**
	 * Stored as an int rather than a boolean, so any value round-trips unchanged; no check limits
	 * it to 0 or 1.
	 */
	public int getIsChecked()
	{
		return isChecked;
	}

	public void setIsChecked(int isChecked)
	{
		this.isChecked = isChecked;
	}

	public int getIsVirtual()
	{
		return isVirtual;
	}

	public void setIsVirtual(int isVirtual)
	{
		this.isVirtual = isVirtual;
	}

	public String getOpeningStatus()
	{
		return openingStatus;
	}

	public void setOpeningStatus(String openingStatus)
	{
		this.openingStatus = openingStatus;
	}

	/**
	 * reviewDate is kept as text and is never parsed here.
	 */
	public String getReviewDate()
	{
		return reviewDate;
	}

	public void setReviewDate(String reviewDate)
	{
		this.reviewDate = reviewDate;
	}

	public String getDeliveryStatus()
	{
		return deliveryStatus;
	}

	public void setDeliveryStatus(String deliveryStatus)
	{
		this.deliveryStatus = deliveryStatus;
	}

	public String getDeliverySituation()
	{
		return deliverySituation;
	}

	public void setDeliverySituation(String deliverySituation)
	{
		this.deliverySituation = deliverySituation;
	}

	public String getBatchBuildingId()
	{
		return batchBuildingId;
	}

	public void setBatchBuildingId(String batchBuildingId)
	{
		this.batchBuildingId = batchBuildingId;
	}

	/**
	 * diagramList is separate from the single diagramLocalpath and diagramUrl pair; nothing here
	 * keeps them in step.
	 */
	public List<DiagramListEntity> getDiagramList()
	{
		return diagramList;
	}

	public void setDiagramList(List<DiagramListEntity> diagramList)
	{
		this.diagramList = diagramList;
	}

	public List<String> getPositionIdList()
	{
		return positionIdList;
	}

	/**
	 * positionIdList and positionList are separate lists; setting one never updates the other.
	 */
	public void setPositionIdList(List<String> list)
	{
		positionIdList = list;
	}

	public String getBuildingName()
	{
		return buildingName;
	}

	public void setBuildingName(String buildingName)
	{
		this.buildingName = buildingName;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * Returns the stored reference, so a caller that adds to the returned list changes this room's
	 * problem list directly.
	 */
	public List<ProblemListEntity> getProblemList()
	{
		return problemList;
	}

	public void setProblemList(List<ProblemListEntity> problemList)
	{
		this.problemList = problemList;
	}

	public List<String> getPositionList()
	{
		return positionList;
	}

	public void setPositionList(List<String> list)
	{
		this.positionList = list;
	}

	public List<PartitionListEntity> getPartitionList()
	{
		return partitionList;
	}

	public void setPartitionList(List<PartitionListEntity> list)
	{
		this.partitionList = list;
	}

	public String getPartitionId()
	{
		return partitionId;
	}

	public void setPartitionId(String partitionId)
	{
		this.partitionId = partitionId;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	public String getRoomNo()
	{
		return roomNo;
	}

	public void setRoomNo(String roomNo)
	{
		this.roomNo = roomNo;
	}

	public boolean getRoomStatus()
	{
		return roomStatus;
	}

	public void setRoomStatus(boolean roomStatus)
	{
		this.roomStatus = roomStatus;
	}

	@Override
	public String toString()
	{
		// Prints only batchRoomId and the two layout image locations, leaving out the other ids,
		// the statuses and the lists, so two rooms that share these three values print alike.
		return "RoomEntity [batchRoomId=" + batchRoomId + ", diagramLocalpath=" + diagramLocalpath + ", diagramUrl=" + diagramUrl + "]";
	}

}
