/*
 * Carries an id and a sentbackDate String; with no @JSONField, the JSON keys are the Java names id
 * and sentbackDate.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

public class SentbackCheckRoomProblem {
	private String id;
	private String sentbackDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSentbackDate() {
		return sentbackDate;
	}
	public void setSentbackDate(String sentbackDate) {
		this.sentbackDate = sentbackDate;
	}
	
}
