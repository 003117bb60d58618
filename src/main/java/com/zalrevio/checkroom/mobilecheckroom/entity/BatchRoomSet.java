/*
 * Bundles the room-level data for a batch: rooms, their problems, problem logs, problem images,
 * satisfaction values and delivery rejections, plus a download timestamp. Unlike the other sets,
 * no accessor carries @JSONField, so fastjson uses bean property names such as roomList and
 * problemList as keys.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 批次房间数据集合
 */
public class BatchRoomSet {

	/**
	 * Starts non-null, so a caller reading the timestamp before any setter runs gets a String
	 * rather than null.
	 */
	private String downloadTimestamp = "";
	/**
	 * Every list starts as an empty ArrayList and getters return it directly, so callers can fill
	 * the set in place; setters replace the list outright, null included.
	 */
	private List<BatchRoom> roomList = new ArrayList<>();
	private List<CheckRoomProblem> problemList = new ArrayList<>();
	private List<CheckRoomProblemLog> problemLogList = new ArrayList<>();
	private List<ProblemImages> problemImageList = new ArrayList<>();//问题备注图
	private List<RoomSatisfactionValue> roomSatisfactionValueList = new ArrayList<>();
	private List<BatchRoomDeliveryRejection> deliveryRejectionList = new ArrayList<>();

	public String getDownloadTimestamp() {
		return downloadTimestamp;
	}
	public void setDownloadTimestamp(String downloadTimestamp) {
		this.downloadTimestamp = downloadTimestamp;
	}

	public List<BatchRoom> getRoomList() {
		return roomList;
	}
	public void setRoomList(List<BatchRoom> roomList) {
		this.roomList = roomList;
	}

	public List<CheckRoomProblem> getProblemList() {
		return problemList;
	}
	public void setProblemList(List<CheckRoomProblem> problemList) {
		this.problemList = problemList;
	}

	public List<CheckRoomProblemLog> getProblemLogList() {
		return problemLogList;
	}
	public void setProblemLogList(List<CheckRoomProblemLog> problemLogList) {
		this.problemLogList = problemLogList;
	}

	public List<ProblemImages> getProblemImageList() {
		return problemImageList;
	}
	public void setProblemImageList(List<ProblemImages> problemImageList) {
		this.problemImageList = problemImageList;
	}

	public List<RoomSatisfactionValue> getRoomSatisfactionValueList() {
		return roomSatisfactionValueList;
	}
	public void setRoomSatisfactionValueList(List<RoomSatisfactionValue> roomSatisfactionValueList) {
		this.roomSatisfactionValueList = roomSatisfactionValueList;
	}

	public List<BatchRoomDeliveryRejection> getDeliveryRejectionList() {
		return deliveryRejectionList;
	}
	public void setDeliveryRejectionList(List<BatchRoomDeliveryRejection> deliveryRejectionList) {
		this.deliveryRejectionList = deliveryRejectionList;
	}

	/**
	 * Concatenating each list calls its toString, which prints every element, so the string grows
	 * with the whole data set; BatchRoom entries appear in their short form.
	 */
	@Override
	public String toString() {
		return "BatchRoomSet [downloadTimestamp=" + downloadTimestamp + ", roomList=" + roomList
				+ ", problemList=" + problemList + ", problemLogList=" + problemLogList
				+ ", problemImageList=" + problemImageList + ", roomSatisfactionValueList="
				+ roomSatisfactionValueList
				+ ", deliveryRejectionList=" + deliveryRejectionList + "]";
	}
}
