/*
 * Bundles the downloaded rooms of a batch with their problems, problem logs, images, satisfaction
 * values and delivery rejections, plus a download timestamp. Unlike the other set classes, it
 * carries no JSON or table annotations, so any serializer names its parts after the bean
 * properties. The constructor sets the timestamp to an empty string and every list to an empty
 * ArrayList, so a fresh set can be appended to or printed without null checks. The setters accept
 * any value, including null, and the getters return the live lists.
 */
package com.zalrevio.mobilecheckroom.entity;

import java.util.ArrayList;
import java.util.List;

public class BatchRoomSet {
	private String downloadTimestamp;
	private List<BatchRoom> roomList;
	private List<CheckRoomProblem> problemList;
	private List<CheckRoomProblemLog> problemLogList;
	private List<ProblemImages> problemImageList;
	private List<RoomSatisfactionValue> roomSatisfactionValueList;
	private List<BatchRoomDeliveryRejection> deliveryRejectionList;
	
	public BatchRoomSet(){
		// Starts as an empty string rather than null, so string operations on a new set do not
		// throw.
		this.downloadTimestamp = "";
		this.roomList = new ArrayList<BatchRoom>();
		this.problemList = new ArrayList<CheckRoomProblem>();
		this.problemLogList = new ArrayList<CheckRoomProblemLog>();
		this.problemImageList = new ArrayList<ProblemImages>();
		this.roomSatisfactionValueList = new ArrayList<RoomSatisfactionValue>();
		this.deliveryRejectionList = new ArrayList<BatchRoomDeliveryRejection>();
	}
	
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

	public void setRoomSatisfactionValueList(
			List<RoomSatisfactionValue> roomSatisfactionValueList) {
		this.roomSatisfactionValueList = roomSatisfactionValueList;
	}
	
	public List<BatchRoomDeliveryRejection> getDeliveryRejectionList() {
		return deliveryRejectionList;
	}

	public void setDeliveryRejectionList(
			List<BatchRoomDeliveryRejection> deliveryRejectionList) {
		this.deliveryRejectionList = deliveryRejectionList;
	}

	/**
	 * Concatenates every list, calling each element's toString, so rooms print in BatchRoom's
	 * short form and a large download produces a very long string.
	 */
	@Override
	public String toString() {
		return "BatchRoomSet [downloadTimestamp=" + downloadTimestamp
				+ ", roomList=" + roomList + ", problemList=" + problemList
				+ ", problemLogList=" + problemLogList + ", problemImageList="
				+ problemImageList + ", roomSatisfactionValueList="
				+ roomSatisfactionValueList + ", deliveryRejectionList="
				+ deliveryRejectionList + "]";
	}

	
}
